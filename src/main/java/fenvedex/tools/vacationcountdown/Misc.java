package fenvedex.tools.vacationcountdown;

/**
 * Background themes: index 0..47 (as in R.array.bgthemes) to the background drawable and its
 * thumbnail. 47 is a plain background the callers lay the countdown's own image over.
 */
public class Misc {
    private static int[] imgIds;
    private static int[] thumbImageIds;

    public static void setImgReferences() {
        imgIds = new int[]{
                R.drawable.theme0, R.drawable.theme1, R.drawable.theme2, R.drawable.theme3,
                R.drawable.theme4, R.drawable.theme5, R.drawable.theme6, R.drawable.theme7,
                R.drawable.theme8, R.drawable.theme9, R.drawable.theme10, R.drawable.theme11,
                R.drawable.theme12, R.drawable.theme13, R.drawable.theme14, R.drawable.theme15,
                R.drawable.theme16, R.drawable.theme17, R.drawable.theme18, R.drawable.theme19,
                R.drawable.theme20, R.drawable.theme21, R.drawable.theme22, R.drawable.theme23,
                R.drawable.theme24, R.drawable.theme25, R.drawable.theme26, R.drawable.theme27,
                R.drawable.theme28, R.drawable.theme29, R.drawable.theme30, R.drawable.theme31,
                R.drawable.theme32, R.drawable.theme33, R.drawable.theme34, R.drawable.theme35,
                R.drawable.theme36, R.drawable.theme37, R.drawable.theme38, R.drawable.theme39,
                R.drawable.theme40, R.drawable.theme41, R.drawable.theme42, R.drawable.theme43,
                R.drawable.theme44, R.drawable.theme45, R.drawable.theme46, R.drawable.theme47
        };
        // The thumbnails are the backgrounds themselves.
        thumbImageIds = imgIds;
    }

    public static int setUserTheme(int theme) {
        // Some screens ask before setImgReferences() has run.
        if (imgIds == null) {
            setImgReferences();
        }
        return imgIds[theme];
    }

    public static int[] getThumbImageIds() {
        if (thumbImageIds == null) {
            setImgReferences();
        }
        return thumbImageIds;
    }
}
