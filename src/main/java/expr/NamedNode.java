/*
 * Base for nodes identified by a name. The constructor checks the name before storing it with a
 * negation flag, so a node never keeps an invalid name.
 */
package expr;

public abstract class NamedNode extends ExprNode {
    public String name = null;
    public boolean negated = false;

    public NamedNode(String name, boolean negated) {
        int i = 1;
        // An empty name skips both checks and goes straight to the failure path below.
        if (name.length() != 0) {
            char c = name.charAt(0);
            // The first character may not be a digit, '.', ',', a bracket, an operator or
            // whitespace, so "2x" and ".a" are rejected.
            if ((c < '0' || c > '9') && c != '.' && c != ',' && c != '(' && c != ')' && c != '^' && c != '*' && c != '/' && c != '+' && c != '-' && c != ' ' && c != '\t' && c != '\n') {
                while (i < name.length()) {
                    char c2 = name.charAt(i);
                    // Later characters may be digits or '.', so "x2" and "a.b" pass, but "a+b" and
                    // "f(x)" fail.
                    if (c2 != ',' && c2 != '(' && c2 != ')' && c2 != '^' && c2 != '*' && c2 != '/' && c2 != '+' && c2 != '-' && c2 != ' ' && c2 != '\t' && c2 != '\n') {
                        i++;
                    } else {
                        okhttp3.a_2.y("invalid name: " + name);
                        throw null;
                    }
                }
                this.name = name;
                this.negated = negated;
                return;
            }
        }
        okhttp3.a_2.y("invalid name: " + name);
        throw null;
    }
}
