package fenvedex.tools.vacationcountdown;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;

import java.io.FileNotFoundException;
import java.io.InputStream;

import fenvedex.tools.vacationcountdown.userimage.CropSavedPref;

public class SwipeFragment1 extends Fragment {

    SharedPreferences sP;
    private static final String MSG_KEY = "message_key";
    private static final String BACKGROUND_KEY = "background_key";
    private static final String POS = "position";
    private static final String THEME = "theme";
    private static final String CDID = "cdid";
    private static final String YEAR = "current_year";
    TextView destination,  mytripstarts, enjoy, hours, days, minutes, seconds;
    TextView ldays, lhours, lmins, lsecs, eventdateTV;
    RelativeLayout relbg, relcd;
    int theme;
    static int activeCD;
    RelativeLayout classiccd;
    TableLayout moderncd;
    ImageView suitcase,bgImage;
    int year, month, day;
    String eventdate, eventtime, monthname,place;
    boolean tstopped, purchase;
    String userBackgroundImagePath, whour, wminute;
    boolean t2stopped = false;
    AdView adView;
    Context context;

    public static SwipeFragment1 getInstance(String message, int background, int theme, int cdID){
        Bundle b = new Bundle();
        b.putString(MSG_KEY, message);
        b.putInt(BACKGROUND_KEY, background);
        b.putInt(THEME, theme);
        b.putInt(CDID, cdID);
        SwipeFragment1 fragment = new SwipeFragment1();
        fragment.setArguments(b);
        return fragment;
    }

    public static SwipeFragment1 newInstance(String text,int bgID, int theme, int cdID) {
        SwipeFragment1 fragmentFirst = new SwipeFragment1();
        Bundle args = new Bundle();
        args.putString(MSG_KEY, text);
        args.putInt(BACKGROUND_KEY, bgID);
        args.putInt(THEME, theme);
        args.putInt(CDID, cdID);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_swipe, container, false);
        FrameLayout container1 = (FrameLayout) view.findViewById(R.id.container);
        sP = PreferenceManager.getDefaultSharedPreferences(getActivity());
        container1.setBackground(ContextCompat.getDrawable(getActivity(),getArguments().getInt(BACKGROUND_KEY)));

        Utils.changeStatusBarColor(getActivity());

        // Theme 13 uses the user's own cropped image as background
        if(getArguments().getInt(CDID) == 0){
            if(getArguments().getInt(THEME) == 13){
                Log.d("MAGIC","theme is 13");
                try {
                    Uri fileUri = Uri.parse(CropSavedPref.getStoredImagePath(getActivity().getApplicationContext(), 1));
                    InputStream iStream = getActivity().getContentResolver().openInputStream(fileUri);
                    Drawable drawable = Drawable.createFromStream(iStream, fileUri.toString());
                    container1.setBackground(drawable);
                } catch (FileNotFoundException e) {
                    Log.e("Error", e.getMessage());
                }
            }else{
                container1.setBackground(ContextCompat.getDrawable(getActivity(),getArguments().getInt(BACKGROUND_KEY)));
            }
        }else if (getArguments().getInt(CDID) == 1){
            if(getArguments().getInt(THEME) == 13) {
                try {
                    Uri fileUri = Uri.parse(CropSavedPref.getStoredImagePath(getActivity().getApplicationContext(), 2));
                    InputStream iStream = getActivity().getContentResolver().openInputStream(fileUri);
                    Drawable drawable = Drawable.createFromStream(iStream, fileUri.toString());
                    container1.setBackground(drawable);
                } catch (FileNotFoundException e) {
                    Log.e("Error", e.getMessage());
                }
            }
        }else if (getArguments().getInt(CDID) == 2){
            if(getArguments().getInt(THEME) == 13) {
                try {
                    Uri fileUri = Uri.parse(CropSavedPref.getStoredImagePath(getActivity().getApplicationContext(), 3));
                    InputStream iStream = getActivity().getContentResolver().openInputStream(fileUri);
                    Drawable drawable = Drawable.createFromStream(iStream, fileUri.toString());
                    container1.setBackground(drawable);
                } catch (FileNotFoundException e) {
                    Log.e("Error", e.getMessage());
                }
            }
        }else{
            container1.setBackground(ContextCompat.getDrawable(getActivity(),getArguments().getInt(BACKGROUND_KEY)));
        }

        TextView tvScreenName = view.findViewById(R.id.screen_name);
        tvScreenName.setText(getArguments().getString(MSG_KEY));
        activeCD = getArguments().getInt(POS);
        return view;
    }



    @Override
    public void onDestroy(){
        super.onDestroy();
    }

}
