/*
 * Preloads eight raw sound clips into a SoundPool under keys 1 to 8 and plays them at a volume
 * scaled by the system stream's current level. The constructor loads everything, so play can use
 * any key right away; a clip still decoding may not sound yet.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

import jw.game.chess.R;

public class SoundPlayer
{	
	public Context context;
	public SoundPool soundPool;
	public HashMap sounds;
	
	public SoundPlayer(Context context)
	{
		this.context = context;
		loadSounds();
	}
	
	public void loadSounds()
	{
		// Allows nine streams at once; load returns sound IDs, which the map stores against the
		// fixed keys.
		this.soundPool = new SoundPool(9, AudioManager.STREAM_MUSIC, 0);
		this.sounds = new HashMap();
		this.sounds.put(Integer.valueOf(1), this.soundPool.load(this.context, R.raw.click, 1));
		this.sounds.put(Integer.valueOf(2), this.soundPool.load(this.context, R.raw.move, 1));		
		this.sounds.put(Integer.valueOf(3), this.soundPool.load(this.context, R.raw.cpmove, 1));
		this.sounds.put(Integer.valueOf(4), this.soundPool.load(this.context, R.raw.nomove, 1));
		this.sounds.put(Integer.valueOf(5), this.soundPool.load(this.context, R.raw.check, 1));		
		this.sounds.put(Integer.valueOf(6), this.soundPool.load(this.context, R.raw.he, 1));
		this.sounds.put(Integer.valueOf(7), this.soundPool.load(this.context, R.raw.lose, 1));
		this.sounds.put(Integer.valueOf(8), this.soundPool.load(this.context, R.raw.win, 1));
	}
	
	public void play(int sound, int loop)
	{		
		AudioManager audioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
//		获取最大声音
		float audioMaxVolumn = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
//		获取音量
		float volumnCurrent = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
//		计算真实音量
		float volumnRatio = volumnCurrent / audioMaxVolumn;
		
		// A key outside 1 to 8 makes get return null, and unboxing it throws NullPointerException;
		// loop is passed through, where -1 repeats forever and 0 plays once.
		this.soundPool.play(((Integer)this.sounds.get(Integer.valueOf(sound))).intValue(), volumnRatio, volumnRatio, 1, loop, 1.0F);
        
	}
}
