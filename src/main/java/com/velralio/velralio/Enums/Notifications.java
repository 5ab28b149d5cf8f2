/*
 * Pairs four notification kinds with two sets of string constants: the nested Settings keys and
 * the outer identifiers, which reuse the same names with different values.
 */
package com.velralio.velralio.Enums;

public interface Notifications {
    interface Settings {
        String BESTDAY = "notification_best_day";
        String BESTWEEK = "notification_best_week";
        String NEW = "notification_new";
        String COLLECTION = "notification_collection";
    }

    String BESTDAY = "best_day";
    String BESTWEEK = "best_week";
    String NEW = "new_new";
    String COLLECTION = "new_collection";
}
