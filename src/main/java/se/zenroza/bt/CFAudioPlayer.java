package se.zenroza.bt;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * The app's one background-music player, shared by all screens through CF.musicManageOnResume
 * and CF.setMusicPausePlaying. It loops res/raw/music and keeps its place while paused. Where no
 * player can be made or it fails (no MediaPlayer, no sound), the music stays silent and nothing
 * is thrown.
 */
public class CFAudioPlayer
{
	private static CFAudioPlayer shared;
	private final Context ctx;
	private MediaPlayer mp;

	public CFAudioPlayer(Context ctx)
	{
		this.ctx = ctx.getApplicationContext();
		if (shared == null)
			shared = this;
	}

	static CFAudioPlayer get(Context ctx)
	{
		return shared != null ? shared : new CFAudioPlayer(ctx);
	}

	void play()
	{
		try
		{
			if (mp == null)
			{
				mp = MediaPlayer.create(ctx, R.raw.music);
				if (mp == null)
					return;
				mp.setLooping(true);
			}
			if (!mp.isPlaying())
				mp.start();
		}
		catch (Throwable t)
		{
			mp = null;
		}
	}

	void pause()
	{
		try
		{
			if (mp != null && mp.isPlaying())
				mp.pause();
		}
		catch (Throwable t)
		{
			mp = null;
		}
	}
}
