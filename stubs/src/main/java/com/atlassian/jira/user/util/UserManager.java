// Stand-in for the host (Jira): the user directory, filled from the seed file host-users.txt (name|display name|groups).
package com.atlassian.jira.user.util;

import com.atlassian.jira.user.ApplicationUser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class UserManager {
    private final Map<String, ApplicationUser> usersByKey = new LinkedHashMap<>();

    /**
     * Users come only from the seed file, with ids counting up from 10000 in file order, not from
     * Jira's user directories.
     */
    public UserManager() {
        long id = 10000;
        for (String[] line : readSeed()) {
            ApplicationUser user = new ApplicationUser(id++, line[0], line[1]);
            usersByKey.put(user.getKey(), user);
        }
    }

    /** The lines of the seed file, split at '|'; blank lines and '#' comments are skipped. */
    public static List<String[]> readSeed() {
        List<String[]> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                UserManager.class.getResourceAsStream("/host-users.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.isBlank() && !line.startsWith("#")) {
                    lines.add(line.split("\\|", -1));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return lines;
    }

    public ApplicationUser getUserByKey(String key) {
        return key == null ? null : usersByKey.get(key);
    }

    public ApplicationUser getUserByName(String name) {
        return name == null ? null : usersByKey.get(name.toLowerCase());
    }

    public Optional<ApplicationUser> getUserById(Long id) {
        return usersByKey.values().stream().filter(u -> u.getId().equals(id)).findFirst();
    }
}
