package com.branoro.bean;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.branoro.common.constans.PreferencesConstants;
import com.lannonix.unicorn.storage.interfaces.RyConfiguration;

import java.util.Locale;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * The language the user chose for the app: saved in the settings and applied to the resources,
 * then put back on the next start (SplashActivity).
 */
@EBean
public class LanguageBean extends BaseBean {

    @Bean
    RyConfigBean configBean;

    public void saveSettingLanguage(Locale locale) {
        RyConfiguration.Editor editor = configBean.getConfiguration().edit();
        editor.putString(PreferencesConstants.SYS_LANGUAGE, locale.toString());
        editor.apply();
        applyLanguage(locale);
    }

    /**
     * Applies the saved language; without one the system's stays.
     */
    public void resumeSettingLanguage() {
        String language = configBean.getConfiguration().getString(PreferencesConstants.SYS_LANGUAGE);
        if (!TextUtils.isEmpty(language)) {
            String[] parts = language.split("_");
            applyLanguage(parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]));
        }
    }

    private void applyLanguage(Locale locale) {
        Locale.setDefault(locale);
        updateLocale(context.getApplicationContext().getResources(), locale);
        updateLocale(context.getResources(), locale);
    }

    @SuppressWarnings("deprecation")
    private static void updateLocale(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
