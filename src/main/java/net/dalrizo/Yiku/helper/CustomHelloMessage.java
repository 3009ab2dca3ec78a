package net.dalrizo.Yiku.helper;

/**
 * The goods card sent into a chat as a custom IM message: ChatingActivity fills the fields and sends
 * them as Gson JSON, so the keys are the field names.
 */
public class CustomHelloMessage {
    /**
     * Renaming a field changes its JSON key.
     */
    public int version;
    public String house_pic;
    public String city;
    public String price;
    public String title;
    public long id;
}
