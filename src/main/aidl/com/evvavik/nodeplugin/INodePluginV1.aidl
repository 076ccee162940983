package com.evvavik.nodeplugin;

// The interface every node plugin service hands to LoadPluginsDelegate when it is bound.
interface INodePluginV1 {
    boolean is_compatible();
    void initiate();
    String getPluginCode();
    String getPluginShowName();
    String getPluginDesc();
    String getPluginExcerpts();
    String getDefaults();
    String getResource();
    String getCustomOptions();
    String getEventList();
    int getStatusFlag();
    String getStatusString();
    String getConfig();
    void setConfig(String config);
    boolean run(String command, String data1, String data2, String data3, String actionID, int flagsInUse);
}
