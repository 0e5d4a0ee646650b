/*
 * Tells whether barge-in recognition of a given type is enabled, wrapping either a
 * SemSpeechRecognizer or the framework BargeInRecognizer created in the constructor.
 */
package braladex.com.sec.android.app.IWSpeechRecognizer;

import braladex.BralaDexUtil;

import sep.com.samsung.android.speech.SemSpeechRecognizer;

public class BargeInRecognizer {
	private SemSpeechRecognizer mSemSpeechRecognizer;
	private com.sec.android.app.IWSpeechRecognizer.BargeInRecognizer mBargeInRecognizer;

	public BargeInRecognizer() {
		if(BralaDexUtil.isSEPDevice()) {
			mSemSpeechRecognizer = new SemSpeechRecognizer();
		} else {
			mBargeInRecognizer = new com.sec.android.app.IWSpeechRecognizer.BargeInRecognizer();
		}
	}

	/**
	 * This relies on the device check giving the same answer as at construction, because the other
	 * field is null.
	 */
	public boolean isBargeInEnabled(int type) {
		if (BralaDexUtil.isSEPDevice()) {
			return mSemSpeechRecognizer.isEnabled(type);
		} else {
			return mBargeInRecognizer.isBargeInEnabled(type);
		}
	}

}
