// Stand-in for a sound card: these machines have no audio device, so Java Sound finds no line and
// MicroEmulator's WAV player (javax.microedition.media.SampledAudioPlayer, which plays through a
// javax.sound.sampled.Clip) cannot open. This provider, registered in
// META-INF/services/javax.sound.sampled.spi.MixerProvider, offers one silent mixer.
package silentsound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class SilentMixerProvider extends MixerProvider {
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {SilentMixer.INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info.equals(SilentMixer.INFO)) {
            return SilentMixer.INSTANCE;
        }
        throw new IllegalArgumentException("not the silent mixer: " + info);
    }
}
