package fenvedex.tools.vacationcountdown.bgtheme;

/**
 * One background theme as listed by ChooseTheme: its name, sku, picture and whether it is locked.
 */
public class ThemeModel {
    final String name;
    final String sku;
    final int drawableId;
    final boolean locked;

    public ThemeModel(String name, String sku, int drawableId, boolean locked) {
        this.name = name;
        this.sku = sku;
        this.drawableId = drawableId;
        this.locked = locked;
    }
}
