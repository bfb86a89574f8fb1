package com.wellarel.fastdraw.drawing;

/**
 * This event is fired to indicate that a Play has been modified (edited) by the user.
 */
public class PlayModifiedEvent
{
	/**
	 * This is the play the event reports; it can be null if the constructor was given null.
	 */
	private Play play;

	/**
	 * Initializes a new instance of the PlayModifiedEvent class.
	 */
	public PlayModifiedEvent(Play play)
	{
		this.play = play;
	}

	/** Gets the play that was modified. */
	public Play getPlay()
	{
		return play;
	}
}
