/* Stand-in for the cloud SDK (no registry serves it), written from the app's calls; see stubs/standin/Cloud.java. */
package com.aylanetworks.aylasdk;

/** A device (resource) of one account shared with the account of an e-mail address. */
public class AylaShare {
    public enum ShareAccessLevel {
        READ("read"), WRITE("write");

        private final String value;

        ShareAccessLevel(String value) {
            this.value = value;
        }

        public String stringValue() {
            return value;
        }
    }

    final String id;
    final String resourceId;
    final String userEmail;
    final String accessLevel;
    final String role;
    final String startDateAt;
    final String endDateAt;

    AylaShare(String id, String resourceId, String userEmail, String accessLevel, String role,
              String startDateAt, String endDateAt) {
        this.id = id;
        this.resourceId = resourceId;
        this.userEmail = userEmail;
        this.accessLevel = accessLevel;
        this.role = role;
        this.startDateAt = startDateAt;
        this.endDateAt = endDateAt;
    }

    public String getId() {
        return id;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getUserEmail() {
        return userEmail;
    }
}
