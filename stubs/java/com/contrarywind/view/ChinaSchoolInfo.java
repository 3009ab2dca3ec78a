// Stand-in for the school-list model the code imports from com.contrarywind.view (a vendored picker module; no
// published wheelview has it): the Gson model of chinaschool.json, provs -> univs. toString() is the name, which
// the option picker shows.
package com.contrarywind.view;

import java.util.List;

public class ChinaSchoolInfo {
    private List<ProvsItem> provs;

    public List<ProvsItem> getProvs() {
        return provs;
    }

    public static class ProvsItem {
        private String name;
        private List<UnivsItem> univs;

        public String getName() {
            return name;
        }

        public List<UnivsItem> getUnivs() {
            return univs;
        }
    }

    public static class UnivsItem {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
