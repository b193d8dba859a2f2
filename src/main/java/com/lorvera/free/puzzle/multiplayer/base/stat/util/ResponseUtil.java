package com.lorvera.free.puzzle.multiplayer.base.stat.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.lorvera.free.puzzle.multiplayer.base.netConfig.AdConfigDTO;
import com.lorvera.free.puzzle.multiplayer.base.netConfig.ShotConfigDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.attribution.api.TenjinInstallDto;

/**
 * Turns the content string of a stats server reply into the app's models.
 */
public class ResponseUtil {

    private static final Gson gson = new Gson();

    /**
     * The rules in server order, grouped by ad entrance.
     */
    public static HashMap<String, List<AdConfigDTO>> getAdConfig(String content) {
        HashMap<String, List<AdConfigDTO>> configs = new HashMap<>();
        List<AdConfigDTO> items = gson.fromJson(content, new TypeToken<List<AdConfigDTO>>() {}.getType());
        if (items != null) {
            for (AdConfigDTO item : items) {
                addRule(configs, item.getAdEntrance(), item);
            }
        }
        return configs;
    }

    /**
     * The rules in server order, grouped by function module.
     */
    public static HashMap<String, List<ShotConfigDTO>> getShotConfig(String content) {
        HashMap<String, List<ShotConfigDTO>> configs = new HashMap<>();
        List<ShotConfigDTO> items = gson.fromJson(content, new TypeToken<List<ShotConfigDTO>>() {}.getType());
        if (items != null) {
            for (ShotConfigDTO item : items) {
                addRule(configs, item.getFunctionModule(), item);
            }
        }
        return configs;
    }

    private static <T> void addRule(HashMap<String, List<T>> configs, String key, T rule) {
        List<T> rules = configs.get(key);
        if (rules == null) {
            rules = new ArrayList<>();
            configs.put(key, rules);
        }
        rules.add(rule);
    }

    /**
     * Null when the content cannot be read as install info.
     */
    public static TenjinInstallDto getTenjinConfig(String content) {
        try {
            return gson.fromJson(content, TenjinInstallDto.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
