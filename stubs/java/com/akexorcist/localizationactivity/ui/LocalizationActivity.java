// Stand-in for LocalizationActivity of the com.akexorcist localization library (no registry serves
// it): an AppCompatActivity that keeps the chosen language in preferences of its own and sets it as
// the locale of the application's and the screen's resources before the screen is built.
package com.akexorcist.localizationactivity.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class LocalizationActivity extends AppCompatActivity {

    private static final String PREFERENCES = "localization_activity";
    private static final String KEY_LANGUAGE = "language";
    private static final String DEFAULT_LANGUAGE = "en";

    // The language this screen was built with; a different kept language rebuilds it on resume.
    private String language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        language = getSharedPreferences(PREFERENCES, MODE_PRIVATE).getString(KEY_LANGUAGE, DEFAULT_LANGUAGE);
        applyLanguage(language);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Another screen changed the language while this one was in the back stack.
        if (!language.equals(getSharedPreferences(PREFERENCES, MODE_PRIVATE).getString(KEY_LANGUAGE, DEFAULT_LANGUAGE))) {
            recreate();
        }
    }

    /**
     * Keeps the language (e.g. "en", "gu") for every later start, applies it and rebuilds this
     * screen in it.
     */
    public void setLanguage(String language) {
        if (language.equals(this.language)) {
            return;
        }
        getSharedPreferences(PREFERENCES, MODE_PRIVATE).edit().putString(KEY_LANGUAGE, language).apply();
        applyLanguage(language);
        recreate();
    }

    private void applyLanguage(String language) {
        Locale locale = new Locale(language);
        for (Resources resources : new Resources[]{getApplicationContext().getResources(), getResources()}) {
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}
