/*
 * Keeps one process-wide registry of System objects by ID, plus a second map from phone number to
 * ID so an incoming number can be resolved. addSystem and removeSystem update both maps together.
 */
package com.example.dataloggersystemsmanagement.Activities;

import com.example.dataloggersystemsmanagement.methode.System;

import java.util.HashMap;
import java.util.Map;

public class SystemManager {
    private static SystemManager instance;
    private Map<String, System> systems = new HashMap<>();
    private Map<String, String> phoneToSystemId = new HashMap<>();

    private SystemManager() {}

    /**
     * Created lazily on the first call; later calls return the same instance.
     */
    public static SystemManager getInstance() {
        if (instance == null) {
            instance = new SystemManager();
        }
        return instance;
    }

    /**
     * Re-adding an ID first drops its old phone entry. A second system with the same phone number
     * overwrites that phone's mapping.
     */
    public void addSystem(System system) {
        removeSystem(system.getId());
        systems.put(system.getId(), system);
        phoneToSystemId.put(system.getPhoneNumber(), system.getId());
    }

    public System getSystemById(String id) {
        return systems.get(id);
    }

    public String getSystemIdByPhoneNumber(String phoneNumber) {
        return phoneToSystemId.get(phoneNumber);
    }

    public void removeSystem(String id) {
        System system = systems.remove(id);
        if (system != null) {
            // The phone entry is dropped whatever ID it currently maps to.
            phoneToSystemId.remove(system.getPhoneNumber());
        }
    }
}
