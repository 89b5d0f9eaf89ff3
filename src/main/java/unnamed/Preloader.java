package unnamed;

public class Preloader {
    public static void load() { }
}
