/*
 * Wraps one platform speech recognizer, created when the wrapper is constructed, and forwards each
 * enabled-state query for a command type to it.
 */
package sep.com.samsung.android.speech;

public class SemSpeechRecognizer {

    private com.samsung.android.speech.SemSpeechRecognizer mSemSpeechRecognizer;

    public SemSpeechRecognizer() {
        mSemSpeechRecognizer = new com.samsung.android.speech.SemSpeechRecognizer();
    }

    public boolean isEnabled(int commandType) {
        return mSemSpeechRecognizer.isEnabled(commandType);
    }

}
