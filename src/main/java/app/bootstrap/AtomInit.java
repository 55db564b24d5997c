/*
 * Sets up the AtomManager singleton and then records the device's country and language from the
 * current resource configuration on its builder. initAtom runs these two steps in that order, and
 * initSmidAndOaid2 is a separate call.
 */
package app.bootstrap;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavatro.ingkee.atom.AtomManager;

import java.util.Locale;

public class AtomInit {
    public static void reportLocale(@NonNull Context context) {
        Locale locale = getLocale(context);
        if (locale != null) {
            String coun = locale.getCountry();
            String lang = locale.getLanguage();

            AtomManager.getInstance().getAtomBuilder()
                    .setLca_coun(coun)
                    .setLca_lang(lang)
                    .build();
        }
    }


    /**
     * Returns null when resources or their configuration are missing, and reportLocale then leaves
     * the builder untouched.
     */
    @Nullable
    public static Locale getLocale(@NonNull Context context) {
        Resources res = context.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null) {
                return config.locale;
            }
        }
        return null;
    }


    public static void initSmidAndOaid2() {
        AtomManager.getInstance().initSmidAndOaid();
    }

    public static void initAtom(@NonNull Context context) {
        AtomManager.getInstance().initAtomWithoutSzlm(context);
        reportLocale(context);
    }


}
