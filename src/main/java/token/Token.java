/*
 * Value wrapper around one string, whose equality, hash and text form all come from that one
 * field. equals accepts only Token instances and compares the strings null-safely, so two tokens
 * holding null are equal. hashCode hashes a one-element array, which keeps it consistent with
 * equals.
 */
package token;

import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;

public final class Token {
    public String token;

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof Token)) {
            return false;
        }
        Token that = (Token) other;
        return Objects.equal(this.token, that.token);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.token});
    }

    @Override
    public final String toString() {
        Objects.ToStringHelper stringHelper = Objects.toStringHelper(this);
        stringHelper.add("token", this.token);
        return stringHelper.toString();
    }
}
