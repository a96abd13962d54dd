/*
 * Loads short sound resources into one SoundPool of up to five streams and plays them at a volume
 * fixed from the music stream when the manager is built. Each sound id maps to one SoundEntry in
 * soundsById. Loading runs on a background thread, and the pool's completion callback marks the
 * matching entry as loaded. A play request for a sound that is not loaded yet starts the load, and
 * if playOnLoad is set the sound is played from the callback. getInstance creates the manager
 * lazily and release clears it, so the next call builds a fresh pool.
 */
package app.core;

import app.context.AppContext;
import app.context.SoundIds;
import app.core2.Logger;
import app.core2.Strings;

import app.config.AppConfig;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.telvevel.logocore.models.config.ConfigManager;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class SoundManager {

    public static final String TAG = "B";
    private static SoundManager instance;
    private SoundPool soundPool;
    private float volume;
    private ConcurrentHashMap<Integer, SoundEntry> soundsById;
    private ArrayList<Integer> pendingSoundIds;

    /**
     * Per-sound state: streamId holds the sample id returned by SoundPool.load and matched in
     * onSoundLoaded, while playingStreamId holds the id returned by play, which stop uses.
     */
    private static class SoundEntry {
        private int soundId;
        private int streamId;
        private int playingStreamId;
        private boolean loop;
        private boolean loaded;
        private boolean playOnLoad;

        public SoundEntry(int soundId, boolean playOnLoad) {
            this.soundId = soundId;
            this.playOnLoad = playOnLoad;
        }

        public SoundEntry(int soundId, boolean playOnLoad, boolean loop) {
            this.soundId = soundId;
            this.playOnLoad = playOnLoad;
            this.loop = loop;
        }
    }

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public SoundManager() {
        pendingSoundIds = new ArrayList<>();
        soundsById = new ConcurrentHashMap<>();
        soundPool = new SoundPool.Builder().setMaxStreams(5).build();
        AudioManager audioManager = (AudioManager) AppContext.getContext().getSystemService(Context.AUDIO_SERVICE);
        float actVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Example: a volume of 6 out of a maximum of 15 gives 0.4, used for both channels on every
        // play.
        this.volume = actVolume / maxVolume;
    }

    /**
     * Stops the last stream of each entry, then drops the singleton and releases the pool on a
     * separate thread.
     */
    public void release() {
        for (ConcurrentHashMap.Entry<Integer, SoundEntry> entry : soundsById.entrySet()) {
            SoundEntry soundEntry = entry.getValue();
            soundPool.stop(soundEntry.playingStreamId);
        }

        instance = null;
        new Thread(() -> {
            soundPool.release();
            soundPool = null;
        }).start();
    }

    /**
     * Loads three shared sounds, two more chosen by multiple choice mode, and one more when
     * multiplayer is active: five or six in all.
     */
    public void loadDefaultSounds(Context context) {
        ArrayList<Integer> soundsToLoad = new ArrayList<>();
        soundsToLoad.add(
                SoundIds.shared_sound_first
        );
        soundsToLoad.add(
                SoundIds.shared_sound_second
        );
        soundsToLoad.add(
                SoundIds.shared_sound_third
        );

        if (ConfigManager.getInstance().isMultipleChoiceMode()) {
            soundsToLoad.add(
                    SoundIds.multiple_choice_sound
            );
            soundsToLoad.add(
                    SoundIds.multiple_choice_sound_extra
            );
        } else {
            soundsToLoad.add(
                    SoundIds.standard_sound
            );
            soundsToLoad.add(
                    SoundIds.standard_sound_extra
            );
        }
        if (ConfigManager.getInstance().isMultiplayerModeActive()) {
            soundsToLoad.add(
                    SoundIds.multiplayer_sound
            );
        }
        loadSounds(context, soundsToLoad);
    }

    public void loadSounds(Context context, ArrayList<Integer> soundIds) {
        for (Integer soundId : soundIds) {
            loadSound(context, new SoundEntry(soundId, false));
        }
    }

    public void loadSound(Context context, SoundEntry soundEntry) {
        int soundId = soundEntry.soundId;
        // Skips ids that are already mapped or pending, so each sound is loaded once.
        if (!soundsById.containsKey(soundId) && !pendingSoundIds.contains(soundId)) {
            // The completion listener is installed again on each new load; the pool keeps only one
            // listener, so this one replaces the previous one.
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    onSoundLoaded(soundPool, sampleId, status);
                }
            });
            // The entry is mapped before loading begins, so playSound treats it as loading rather
            // than unknown.
            soundsById.put(soundId, soundEntry);
            new Thread(() -> {
                int streamId = soundPool.load(context, soundId, 1);
                soundEntry.streamId = streamId;
                Logger.debug(TAG, "Load sound: " + Strings.getResourceName(soundId));
            }).start();
            pendingSoundIds.add(soundId);
        }
    }

    private void onSoundLoaded(SoundPool soundPool, int sampleId, int status) {
        for (ConcurrentHashMap.Entry<Integer, SoundEntry> entry : soundsById.entrySet()) {
            SoundEntry soundEntry = entry.getValue();
            // The callback gives only the sample id, so the entry is found by scanning for a
            // matching streamId.
            if (soundEntry.streamId == sampleId) {
                soundEntry.loaded = true;
                Logger.debug(TAG, "Sound loaded: " + Strings.getResourceName(soundEntry.soundId));
                if (soundEntry.playOnLoad) {
                    // Cleared before playing so that a later matching callback does not replay the
                    // sound.
                    soundEntry.playOnLoad = false;
                    playSound(soundEntry);
                }
            }
        }
    }

    private void playSound(SoundEntry soundEntry) {
        if (!AppConfig.getInstance().isSoundEnabled()) {
            return;
        }
        if (soundPool == null) {
            Logger.error(TAG, "SoundPool instance can not be null!");
            return;
        }

        int soundId = soundEntry.soundId;
        if (soundsById.containsKey(soundId)) {
            SoundEntry loadedSound = soundsById.get(soundId);
            if (loadedSound.loaded) {
                // Loop -1 repeats until stopped and 0 plays once, at priority 0 and normal rate. A
                // result of 0 means play failed, so the last good stream id is kept.
                int streamId = soundPool.play(loadedSound.streamId, this.volume, this.volume, 0, soundEntry.loop ? -1 : 0, 1);
                if (streamId != 0) {
                    loadedSound.playingStreamId = streamId;
                }
                Logger.debug(TAG, "Sound playing: " + Strings.getResourceName(soundId));
            } else {
                Logger.error(TAG, "Sound loading in progress: " + Strings.getResourceName(soundId));
                // A deferred request moves its loop and playOnLoad flags onto the stored entry,
                // which the load callback then plays.
                if (soundEntry.playOnLoad) {
                    loadedSound.loop = soundEntry.loop;
                    loadedSound.playOnLoad = true;
                }
            }
        } else {
            Logger.error(TAG, "Sound is not loaded yet: " + Strings.getResourceName(soundId));
            // For an unknown id the request entry itself is stored and loaded, so its playOnLoad
            // and loop flags carry over.
            loadSound(AppContext.getContext(), soundEntry);
        }

    }

    /**
     * Plays only if the sound is already loaded; otherwise the first call just starts loading it.
     */
    public void play(int soundId) {
        playSound(new SoundEntry(soundId, false));
    }

    public void playWhenLoaded(int soundId) {
        playSound(new SoundEntry(soundId, true));
    }

    /**
     * Loops without end until stop is called; if the sound is not loaded yet, it starts looping
     * once loading completes.
     */
    public void playLooped(int soundId) {
        playSound(new SoundEntry(soundId, true, true));
    }

    /**
     * Stops the last recorded stream for this id; ids that were never loaded are ignored.
     */
    public void stop(int soundId) {
        if (soundsById.containsKey(soundId)) {
            SoundEntry soundEntry = soundsById.get(soundId);
            soundPool.stop(soundEntry.playingStreamId);
        }
    }
}
