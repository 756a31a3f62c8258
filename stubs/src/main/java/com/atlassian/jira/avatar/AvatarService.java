// Stand-in for the host (Jira): the address of a user's avatar picture.
package com.atlassian.jira.avatar;

import com.atlassian.jira.config.properties.ApplicationProperties;
import com.atlassian.jira.user.ApplicationUser;

import java.net.URI;

import org.springframework.stereotype.Component;

@Component
public class AvatarService {
    private final ApplicationProperties applicationProperties;

    public AvatarService(ApplicationProperties applicationProperties) {
        this.applicationProperties = applicationProperties;
    }

    /**
     * A null avatarUser throws in this stub. Jira returns the anonymous avatar instead.
     */
    public URI getAvatarAbsoluteURL(ApplicationUser remoteUser, ApplicationUser avatarUser, Avatar.Size size) {
        return URI.create(applicationProperties.getString("jira.baseurl") + "/secure/useravatar?size="
                + size.name().toLowerCase() + "&ownerId=" + avatarUser.getKey());
    }
}
