package talletix.SSL;

/** Alert levels, as Alert defines them. */
final class AlertLevel {
	static final int fatal = Alert.fatal;
}
