// Plain stand-in for the Facebook SDK's click prediction listener that R8 moved into this package (no public name).
package prediction;

public class ClickPredictionListener {
    public String viewText = "";
}
