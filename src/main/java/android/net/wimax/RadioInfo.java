package android.net.wimax;

/**
 * Radio values of the latest radio info response, package-private as DeviceInfo keeps its
 * strings.
 */
public class RadioInfo {

	int nTemperature;
	int nIdleMode;
	int nSleepMode;
	int nIdleModeTimer;
	int nPseudoId;

	/**
	 * Argument order follows the radio info string: 40#1#0#10#7 sets temperature 40, timer 10 and
	 * pseudo id 7.
	 */
	public void setValue(int temperature, int idleMode, int sleepMode, int idleModeTimer, int pseudoId) {
		nTemperature = temperature;
		nIdleMode = idleMode;
		nSleepMode = sleepMode;
		nIdleModeTimer = idleModeTimer;
		nPseudoId = pseudoId;
	}
}
