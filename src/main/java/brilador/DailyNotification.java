package brilador;

/**
 * MyService keeps a field of this type; nothing in the app uses it yet.
 */
public class DailyNotification {
}
