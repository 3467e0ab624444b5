package com.branoro.plugin;

import java.util.HashMap;

/**
 * What a web module's page may ask of the screen that shows it (held by PluginBean, implemented
 * by ModuleWebActivity).
 */
public interface MideaCommonListener {

    void showMenu();

    void showTitle();

    void hideTitle();

    void goBack();

    void logout();

    void showFloat();

    void hideFloat();

    void umengEvent(HashMap<String, String> eventInfo, int openTime);

    void h5LoginCallBack(String jid);

    void endActivity();

    void exit();
}
