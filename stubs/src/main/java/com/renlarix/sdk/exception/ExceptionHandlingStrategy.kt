// Plain stand-in for the Renlarix ad SDK's exception handling strategies.
package com.renlarix.sdk.exception

enum class ExceptionHandlingStrategy { LogAndIgnore, Ignore }
