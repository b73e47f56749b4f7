package instructions

import android.content.Context

/** Holds the context whose preferences the system instruction is built from. */
class InstructionBuilder(val context: Context)
