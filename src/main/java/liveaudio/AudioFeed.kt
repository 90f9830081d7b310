package liveaudio

import com.app.hero.model.HostType
import com.app.hero.model.LiveSong

/** Whether the singer's voice is fed to the AI challenge: only AI challenge songs take it. */
fun LiveSong.needsAudioFeed(): Boolean = micType == HostType.AIQA
