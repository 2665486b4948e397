/*
 * Singleton holding the parsed cloud config, keyed by func type, then section, then a list of
 * items sorted by priority. updateFromJson and reload both parse under one lock. Parsing builds a
 * fresh map, publishes it by swapping the volatile reference, then has ConfigJsonCache re-read its
 * entries. If parsing fails, the map held before the parse is restored. Readers take no lock and
 * see whichever map was published last.
 */
package com.cmcm.cmgame.abconfig.cache;

import com.cmcm.cmgame.abconfig.util.ConfigLog;
import com.cmcm.cmgame.abconfig.util.JsonLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigCache {
    private final Object lock = new Object();

    /**
     * Replaced as a whole on each parse; the maps built in parseConfigs are not changed after
     * being assigned here.
     */
    private volatile ConcurrentHashMap<Integer, ConcurrentHashMap<String, List<ConfigItem>>> configMap;

    private static ConfigCache instance = null;

    /**
     * Creates the single instance lazily on first call.
     */
    public static ConfigCache getInstance() {
        if (instance == null) {
            synchronized (ConfigCache.class) {
                if (instance == null) {
                    instance = new ConfigCache();
                }
            }
        }
        return instance;
    }

    private ConfigCache() {
        configMap = new ConcurrentHashMap<>();
    }


    /**
     * Returns a copy of the section's list. It returns null when the func type is unknown or the
     * list is empty, never an empty list.
     */
    public List<ConfigItem> getSectionItems(Integer func_type, String section) {
        ConcurrentHashMap<String, List<ConfigItem>> sectionMap = configMap.get(func_type);
        if (sectionMap == null)
            return null;
        List<ConfigItem> lstConfigInfo = new ArrayList<ConfigItem>();
        List<ConfigItem> sectionInfo = sectionMap.get(section);
        if (sectionInfo != null) {
            lstConfigInfo.addAll(sectionInfo);
        }
        if (lstConfigInfo.size() > 0)
            return lstConfigInfo;
        else
            return null;
    }


    /**
     * 获取某一个section的配置的实际内容值
     *
     * @param section_switch：ab测试段落
     */
    public String getSectionValue(Integer func_type, String section_switch) {
        // After sorting, the first item has the lowest priority. Example: items with priorities 5
        // and 2 give the data of the priority-2 item. It returns "" when there is no item or its
        // data is null.
        List<ConfigItem> lstConfigInfo = new ArrayList<ConfigItem>();

        List<ConfigItem> sectionInfo = getSectionItems(func_type, section_switch);
        if (sectionInfo != null) {
            lstConfigInfo.addAll(sectionInfo);
        }
        if (lstConfigInfo.size() < 1) {
            return "";
        }
        ConfigItem item = lstConfigInfo.get(0);
        if (item != null && item.getData() != null) {
            return item.getData();
        }
        return "";
    }

    int updateFromJson(JSONObject data) {
        synchronized (lock) {
            return parseConfigs(data);
        }
    }

    /**
     * Returns the number of items parsed, or 0 for a null or empty root, a missing or empty data
     * array, or any exception.
     */
    private int parseConfigs(JSONObject root) {
        if (root == null || root.length() == 0) {
            return 0;
        }
        int count = 0;
        // Snapshot of the current map, put back if parsing fails.
        ConcurrentHashMap<Integer, ConcurrentHashMap<String, List<ConfigItem>>> configTemp = new ConcurrentHashMap<Integer, ConcurrentHashMap<String, List<ConfigItem>>>(configMap);
        ConcurrentHashMap<Integer, ConcurrentHashMap<String, List<ConfigItem>>> parsedMap = new ConcurrentHashMap<Integer, ConcurrentHashMap<String, List<ConfigItem>>>();
        try {
            ConfigLog.debug("start to parse datas:");
            // getJSONArray throws when "data" is missing, which the catch below turns into a count
            // of 0 with the old map kept.
            JSONArray jsonArray = root.getJSONArray("data");
            if (jsonArray != null && jsonArray.length() >= 1) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject js = jsonArray.getJSONObject(i);
                    // A missing func_type reads as 0 and a missing section as "", so such items
                    // are grouped under those keys.
                    ConcurrentHashMap<String, List<ConfigItem>> sectionSet = parsedMap.get(js.optInt("func_type"));

                    if (sectionSet == null) {
                        sectionSet = new ConcurrentHashMap<String, List<ConfigItem>>(1);
                    }
                    String sectionSwitch = js.optString("section");

                    List<ConfigItem> itemSet = sectionSet.get(sectionSwitch);
                    if (itemSet == null) {
                        itemSet = new ArrayList<>();
                    }
                    ConfigItem item = new ConfigItem();
                    item.setFuncType(js.optInt("func_type"));
                    item.setPriority(js.optInt("priority"));
                    item.setSection(sectionSwitch);
                    // js.get throws if key_value is absent, which aborts the whole parse. The
                    // string form is the JSON text that ConfigJsonCache later parses.
                    item.setData(js.get("key_value").toString());
                    itemSet.add(item);

                    ConfigLog.debug(item.getSection());

                    sectionSet.put(sectionSwitch, itemSet);
                    parsedMap.put(js.optInt("func_type"), sectionSet);
                    count += 1;
                }
                Set<Integer> arrayKey = parsedMap.keySet();
                for (Integer tp : arrayKey) {
                    ConcurrentHashMap<String, List<ConfigItem>> conPlatform = parsedMap.get(tp);
                    if (conPlatform != null) {
                        Set<String> sectionArrayKey = conPlatform.keySet();
                        for (String sectionkey : sectionArrayKey) {
                            List<ConfigItem> items = conPlatform.get(sectionkey);
                            // Sorts ascending by priority through ConfigItem.compareTo; a list of
                            // one item needs no sort.
                            if (items != null && items.size() > 1) {
                                Collections.sort(items);
                                conPlatform.put(sectionkey, items);
                            }
                        }
                        parsedMap.put(tp, conPlatform);
                    }
                }
                // Func types and sections missing from the new data disappear here, because the
                // old map is not merged in.
                configMap = parsedMap;
                // Runs after the new map is published, so the re-read cached entries come from it.
                ConfigJsonCache.refreshCache();
            } else {
                ConfigLog.debug("jsonArray data invalid");
                // An empty data array keeps the previous config and reports 0.
                configMap = configTemp;
                return count;
            }
        } catch (Exception e) {
            configMap = configTemp;
            count = 0;
            ConfigLog.error("parse datas failed", e);
        }
        return count;
    }

    /**
     * Loads the local pack only when nothing is in memory, so data parsed earlier from a remote
     * update is not overwritten.
     */
    public void reload() {
        synchronized (lock) {
            if (configMap.size() > 0) {
                ConfigLog.debug("cfg already populated : " + configMap.size());
                return;
            }

            String cfgDataPackName = CloudConfigManager.getDataPackName();
            ConfigLog.debug("realod data from " + cfgDataPackName);
            JSONObject root = JsonLoader.load(cfgDataPackName);
            parseConfigs(root);
        }
    }

    /**
     * Returns the live map; a caller that iterates should copy it, as the reporter does.
     */
    public ConcurrentHashMap<Integer, ConcurrentHashMap<String, List<ConfigItem>>> getConfigMap() {
        return configMap;
    }

}
