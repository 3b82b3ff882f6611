public interface MediaTypes {
    public static final String[] mimeTypes = new String[]{"audio/midi", "audio/amr", "audio/x-wav"};
    public static final boolean initialized = MediaTypes.init();

    public static boolean init() {
        byte[] byArray = new byte[2];
        byArray[0] = 1;
        byArray[1] = 2;
        byte[] byArray2 = new byte[2];
        byArray2[0] = 10;
        byArray2[1] = 8;
        return true;
    }
}
