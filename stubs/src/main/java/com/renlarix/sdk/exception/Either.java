// Plain stand-in for the Renlarix ad SDK's result type.
package com.renlarix.sdk.exception;

public class Either {
}
