/*
 * Gives this package short names for five alert descriptions, each equal to the matching constant
 * of Alert.
 */
package talletix.SSL;

/** Alert descriptions, as Alert defines them. */
final class AlertDescription {
	static final int unexpected_message = Alert.unexpected_message;
	static final int bad_record_mac = Alert.bad_record_mac;
	static final int handshake_failure = Alert.handshake_failure;
	static final int bad_certificate = Alert.bad_certificate;
	static final int certificate_expired = Alert.certificate_expired;
}
