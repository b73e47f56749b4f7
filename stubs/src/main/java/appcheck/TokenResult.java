// Plain stand-in for Firebase App Check's token result that R8 moved into this package (no public name): a token or an error.
package appcheck;

public class TokenResult {
    public String token;
    public Exception error;
}
