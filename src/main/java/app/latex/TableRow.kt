package app.latex

/** Two values shown side by side: a row's label and its text. */
data class TableRow(val first: String, val second: String)
