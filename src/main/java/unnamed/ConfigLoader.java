package unnamed;

public class ConfigLoader {
    public static Config load() { return new Config(); }
}
