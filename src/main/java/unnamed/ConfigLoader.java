package unnamed;

public class ConfigLoader {
    // No settings file is shipped: the defaults are the whole configuration.
    public static Config load() {
        return new Config();
    }
}
