package com.prinobex.music;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** The play list shared by the music tab, the player screen and the service
 */
public class PlayList {

	public static final PlayList instance = new PlayList();

	public final List<AudioFile> files = new ArrayList<>();
	// Set by the music tab and the service when they are created
	public FragmentMusic frontEnd;
	public MusicService service;

	// Index of the current file, -1 before any file was picked
	private int current = -1;
	// Index the next call of nextFile or nextLoopFile returns, -1 when none is set
	private int nextItem = -1;
	private final Random random = new Random();

	private PlayList() {
	}

	/** The file being played, null before any file was picked */
	public AudioFile getCurrent() {
		if(current < 0 || current >= files.size())
			return null;
		return files.get(current);
	}

	/** Makes the next call of nextFile or nextLoopFile return the file at index */
	public void setNextItem(int index) {
		nextItem = index;
	}

	/** The file after the current one, null at the end of the list. The call after that
	 * starts again at the first file.
	 */
	public AudioFile nextFile() {
		int index = takeNextItem(current + 1);
		if(index >= files.size()) {
			nextItem = 0;
			return null;
		}
		return select(index);
	}

	/** The file after the current one; after the last file comes the first */
	public AudioFile nextLoopFile() {
		int index = takeNextItem(current + 1);
		if(index >= files.size())
			index = 0;
		return select(index);
	}

	/** The file before the current one, null at the start of the list */
	public AudioFile prevFile() {
		nextItem = -1;
		if(current - 1 < 0)
			return null;
		return select(current - 1);
	}

	/** The file before the current one; before the first file comes the last */
	public AudioFile prevLoopFile() {
		nextItem = -1;
		int index = current - 1;
		if(index < 0 || index >= files.size())
			index = files.size() - 1;
		return select(index);
	}

	/** Any file of the list */
	public AudioFile randomFile() {
		nextItem = -1;
		if(files.isEmpty())
			return null;
		return select(random.nextInt(files.size()));
	}

	private int takeNextItem(int otherwise) {
		int index = nextItem >= 0 ? nextItem : otherwise;
		nextItem = -1;
		return index;
	}

	private AudioFile select(int index) {
		if(index < 0 || index >= files.size())
			return null;
		current = index;
		AudioFile file = files.get(index);
		if(frontEnd != null)
			frontEnd.changeFile(file);
		return file;
	}
}
