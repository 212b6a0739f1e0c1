package com.syrenex.app.data.model;

import java.util.List;

public class tagLoginData {
    /**
     * With JsonUtils.fromJson, an absent or JSON-null key leaves this null.
     */
    public List<tagWelcomeData.WelcomeConfig> welcomeCfgList;
}
