package net.dalrizo.Yiku.info;

/**
 * Answer to product/addviaurl: the certificate record of the published product, which a
 * category-7 product gets drawn and registered with product/addCert.
 */
public class AddViaGoodsInfo extends ReponseInfo {
    /**
     * Null when the answer carries no "cert" object, since Gson leaves absent fields at their
     * defaults.
     */
    private CertGoodsInfo cert;

    public CertGoodsInfo getCert() {
        return cert;
    }

    /**
     * Gson matches fields to JSON keys by name, so renaming a field stops it from being filled.
     */
    public static class CertGoodsInfo {
        private long pid;
        private String sn;
        private String name;
        private String author;
        private String date;
        private String type;

        public long getPid() {
            return pid;
        }

        public String getSn() {
            return sn;
        }

        public String getName() {
            return name;
        }

        public String getAuthor() {
            return author;
        }

        public String getDate() {
            return date;
        }

        public String getType() {
            return type;
        }
    }
}
