/*
 * Plays one sound resource as an endless loop through a SoundPool limited to a single stream, at a
 * playback rate that can be changed. changeSound stops the current loop, unloads the old sample
 * and loads the new one on an IO coroutine. SoundPool then reports the finished load to
 * onLoadComplete, which passes success or failure to the callbacks given to changeSound. play
 * starts the loop only once a sample id is known and nothing is playing.
 */
package bravotro.opendrummer

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoopingPlayer(private val context: Context) : SoundPool.OnLoadCompleteListener {
    /**
     * Sample id returned by load; it stays null until a load call returns and again after release,
     * and play refuses to start while it is null.
     */
    private var soundId: Int? = null
    private var soundPool: SoundPool? = null
    private var isPlaying = false
    /**
     * Id of the last looping stream, kept so that setPlaybackRate and stop can address it.
     */
    private var currentStreamId: Int? = null
    private var currentPlaybackRate = 1.0f

    init {
        createSoundPool()
    }

    private fun createSoundPool() {
        val audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .build()

        // One stream at most, so only a single loop sounds at a time.
        soundPool = SoundPool.Builder()
            .setMaxStreams(1)
            .setAudioAttributes(audioAttributes)
            .build()

        // This object receives every finished load in onLoadComplete.
        soundPool?.setOnLoadCompleteListener(this)
    }

    private fun loadSound(resourceId: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            // load returns the sample id at once, while decoding finishes later and is reported to
            // onLoadComplete.
            val loadedSoundId = soundPool?.load(context, resourceId, 1)
            withContext(Dispatchers.Main) {
                if (loadedSoundId != null) {
                    soundId = loadedSoundId
                } else {
                    Log.e("OpenDrummer", "Error loading sound")
                }
            }
        }
    }

    private var loadCompleteListener: ((Int) -> Unit)? = null
    private var loadErrorListener: ((Int) -> Unit)? = null

    /**
     * Stops the running loop and unloads its sample before loading the replacement sample.
     */
    fun changeSound(newResourceId: Int, onLoadComplete: (Int) -> Unit, onLoadError: (Int) -> Unit) {
        stop()
        // Frees the previous sample before the new one takes its place.
        soundId?.let { soundPool?.unload(it) }
        loadSound(newResourceId)
        setLoadCompleteListener(onLoadComplete, onLoadError)
    }

    private fun setLoadCompleteListener(onLoadComplete: (Int) -> Unit, onLoadError: (Int) -> Unit) {
        loadCompleteListener = onLoadComplete
        loadErrorListener = onLoadError
    }

    fun play() {
        if (isPlaying) return // Avoid replaying if it's already playing

        if (soundId == null) {
            Log.w("OpenDrummer", "soundId is not ready, cannot play sound")
            return
        }

        val currentSoundId = soundId ?: return // Safeguard against null soundId

        // A loop count of -1 repeats the sample until it is stopped, at volume 1 on both channels,
        // priority 1 and the stored rate. isPlaying turns true only if a pool existed to play on.
        currentStreamId = soundPool?.play(
            currentSoundId,
            1f, 1f, 1,
            -1, currentPlaybackRate
        )?.also { isPlaying = true }
    }

    fun setPlaybackRate(newRate: Float) {
        // Stored so the next play() starts at this rate; for example, 1.5f plays the loop 50%
        // faster. Any running stream is updated below.
        currentPlaybackRate = newRate
        Log.w("OpenDrummer", "New playback rate $newRate")
        CoroutineScope(Dispatchers.IO).launch {
            // Use the local variable to avoid smart cast issues
            currentStreamId?.let { streamId ->
                withContext(Dispatchers.Main) {
                    soundPool?.setRate(streamId, newRate)
                }
            }
        }
    }


    fun stop() {
        // Cleared at once, so a play() right after a stop is not ignored; the stream to stop is
        // taken now, before a new play() can replace it.
        isPlaying = false
        val stoppedStreamId = currentStreamId
        CoroutineScope(Dispatchers.IO).launch {
            stoppedStreamId?.let { streamId ->
                soundPool?.stop(streamId)
            }
        }
    }

    fun isPlaying(): Boolean {
        return isPlaying
    }

    /**
     * After this the pool is null, so play only logs a warning and any later load logs an error.
     */
    fun release() {
        stop()
        soundPool?.release()
        soundPool = null
        soundId = null
        currentStreamId = null
    }

    override fun onLoadComplete(soundPool: SoundPool?, sampleId: Int, status: Int) {
        // SoundPool reports status 0 for a successful load, and any other status goes to the error
        // callback.
        if (status == 0) {
            Log.d("OpenDrummer", "Sound loaded successfully: $sampleId")
            loadCompleteListener?.invoke(sampleId)
        } else {
            Log.e("OpenDrummer", "Error loading sound: $status")
            loadErrorListener?.invoke(status)
        }
    }
}
