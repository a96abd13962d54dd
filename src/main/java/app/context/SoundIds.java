/*
 * Lists R.raw sound ids as constants in sets: standard_sound and multiple_choice_sound each with
 * an _extra partner, three shared_sound variants and one multiplayer_sound. Each constant points
 * at its own raw file.
 */
package app.context;

/**
 * Raw sound ids that SoundManager loads by default.
 */
public abstract class SoundIds {

    public static final int multiplayer_sound = R.raw.multiplayer_sound;
    public static final int multiple_choice_sound = R.raw.multiple_choice_sound;
    public static final int multiple_choice_sound_extra = R.raw.multiple_choice_sound_extra;
    public static final int shared_sound_first = R.raw.shared_sound_first;
    public static final int shared_sound_second = R.raw.shared_sound_second;
    public static final int shared_sound_third = R.raw.shared_sound_third;
    public static final int standard_sound = R.raw.standard_sound;
    public static final int standard_sound_extra = R.raw.standard_sound_extra;
}
