/*
 * Serializable user profile record with join date, rate, links and upload counts.
 */
package com.velralio.velralio.DomainModel;

import java.io.Serializable;
import java.sql.Date;

public class UserAbout implements Serializable {

        public Integer id;
        public String url;
        public Float rate;
        public Date date_joined;
        public FonStat fon_stat;

        public String rss_url;
        public String username;

        /**
         * This nested FonStat hides DomainModel.FonStat inside UserAbout, so fon_stat has uploads
         * instead of votings.
         */
        public class FonStat
        {
            public Integer uploads;
            public Integer comments;
            public Integer favorites;
            public Integer downloads;
        }
}
