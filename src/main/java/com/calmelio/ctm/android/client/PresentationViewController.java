/*
 * Shows a shared slide presentation: it listens for slider session events from the meeting
 * controller, builds the slider layer and plane on first use, and shows a poster while the session
 * has no slides. The slider layer reports the visible and full-size slide ranges, and these refill
 * two queues that hold the same entries. startDownloading fetches one missing slide at a time into
 * byte caches. saveSlide then calls startDecompressing, which decodes one cached slide at a time
 * and passes the bitmap to setSlide, and setSlide pulls the next entry. The isDownloading and
 * isDecompressing flags keep each pipeline to one running task.
 */
package com.calmelio.ctm.android.client;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.SparseArray;

import com.calmelio.ctm.android.call.gui.SliderIndexIterator;
import com.calmelio.ctm.android.call.gui.SliderLayer;
import com.calmelio.ctm.android.call.gui.SliderLayerDelegate;
import com.calmelio.ctm.android.call.gui.SliderLayerHelper;
import com.calmelio.ctm.android.call.gui.SliderPlane;
import com.calmelio.ctm.android.call.gui.SliderPlaneHolder;
import com.calmelio.ctm.android.client.util.AsyncTaskHelper;
import com.calmelio.ctm.android.client.views.PosterView;
import com.calmelio.ctm.android.gui.DisplayMetricsHelper;
import com.calmelio.ctm.android.meeting.Factory;
import com.calmelio.ctm.android.meeting.events.ContentEventListener;

import java.util.BitSet;
import java.util.Iterator;
import java.util.LinkedList;

public class PresentationViewController extends AbstractViewController<PosterView> implements ContentEventListener, SliderLayerDelegate {
	
	/**
	 * One pending slide request. The same instance is added to both queues. isFullSize picks a
	 * full-size slide over a thumbnail. isVisible marks the current slide and thumbnails in the
	 * visible range, and is false for the adjacent full-size slides queued behind them.
	 */
	private static class Queued {
		final int index;
		final boolean isVisible;
		final boolean isFullSize;
		
		Queued(int index, boolean isVisible, boolean isFullSize) {
			this.index = index;
			this.isVisible = isVisible;
			this.isFullSize = isFullSize;
		}
	}
	
	private static final String THIS_FILE = "PresentationViewController";
	
	/**
	 * Set to null when the session stops. Async results are kept only if their captured id still
	 * equals this field.
	 */
	String sessionId;
	/**
	 * Zero means there is nothing to show, so the poster is displayed instead of the slider plane.
	 */
	int sessionSlideCount;
	
	boolean isResumed;
	boolean isNavigationShown;
	boolean isDecompressing;
	boolean isDownloading;
	
	/**
	 * Thumbnail size in pixels after density scaling. It is passed to downloadSlide for thumbnail
	 * requests.
	 */
	int thumbWidth, thumbHeight;
	
	private SliderPlaneHolder sliderPlaneHolder;
	/**
	 * One bit per slide index whose thumbnail bitmap is already on the plane, so
	 * startDecompressing does not decode it again.
	 */
	protected BitSet setThumbs;
	private SliderLayer sliderLayer;
	private SliderPlane sliderPlane;
	/**
	 * Number of slides already added to the plane, so that growth adds only the difference.
	 */
	int sliderPlaneSlideCount;
	
	/**
	 * Downloaded but still compressed full-size slide bytes, keyed by slide index. thumbs holds
	 * the same for thumbnails.
	 */
	private SparseArray<byte[]> slides;
	private SparseArray<byte[]> thumbs;
	private LinkedList<Queued> decompressQueue;
	private LinkedList<Queued> downloadQueue;
	
	public PresentationViewController(Activity activity, SliderPlaneHolder sliderPlaneHolder) {
		this(activity);
		setSliderPlaneHolder(sliderPlaneHolder);
	}
	
	protected PresentationViewController(Activity activity) {
		super(activity);
		
		meetingController.addContentEventListener(this);
		sessionId = meetingController.getSliderSessionID();
		sessionSlideCount = meetingController.getSlideCount();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The plane is created lazily, only once the session actually has slides.
		if (sessionSlideCount > 0) {
			if (null == sliderPlane) {
				initialize();
			}
			sliderPlaneHolder.setSliderPlane(sliderPlane);
			
			// The plane only grows: with 12 session slides and 8 on the plane, addSlides(4) is
			// called and the plane count becomes 12.
			if (sessionSlideCount > sliderPlaneSlideCount) {
				sliderPlane.addSlides(sessionSlideCount - sliderPlaneSlideCount);
				sliderPlaneSlideCount = sessionSlideCount;
			}
			
			// Navigation visibility toggled while paused is applied here.
			if (isNavigationShown) {
				sliderPlane.showNavigation();
			}
			
			hidePoster();
		}
		else {
			showPoster();
		}
		
		isResumed = true;
	}
	
	@Override
	public void onPause() {
		isResumed = false;
		
		// Pending queue work is dropped while paused. The queues exist only after initialize,
		// which runs once slides exist.
		if (sessionSlideCount > 0) {
			sliderPlaneHolder.setSliderPlane(null);
			
			decompressQueue.clear();
			downloadQueue.clear();
		}
		
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		meetingController.removeContentEventListener(this);
		
		if (null != sliderPlane) {
			clearSlides();
		}
		
		super.onDestroy();
	}
	
	@Override
	public void onLowMemory() {
		Log.w(THIS_FILE, "Received onLowMemory warning.");
		
		// Both byte caches are dropped and the layer's slides are reset, so entries have to be
		// fetched again.
		clearDownloadCache();
		if (null != sliderLayer) {
			sliderLayer.resetAllSlides();
		}
	}
	
	protected void clearDownloadCache() {
		Log.w(THIS_FILE, "Deleting downloaded slides...");
		boolean wasDeleted = false;
		
		if (null != slides && slides.size() > 0) {
			slides.clear();
			wasDeleted = true;
		}
		
		if (null != thumbs && thumbs.size() > 0) {
			thumbs.clear();
			wasDeleted = true;
		}
		
		// A collection is requested only if a cache actually held data.
		if (wasDeleted) {
			System.gc();
		}
	}
	
	@Override
	public void onFullSizeRange(int startIndex, int endIndex, int slideCount) {
		Log.i(THIS_FILE, "onFullSizeRange: " + startIndex + ", " + endIndex + ", " + slideCount);
		
		// Only full-size entries are replaced here. Queued thumbnail entries keep their place.
		clearQueue(decompressQueue, true);
		clearQueue(downloadQueue, true);
		
		SliderIndexIterator it = new SliderIndexIterator(startIndex, endIndex, slideCount);
		
		// Add current slide first.
		Queued queued = new Queued(it.next(), true, true);
		decompressQueue.addFirst(queued);
		downloadQueue.addFirst(queued);
		
		// Add adjacent slides last.
		while (it.hasNext()) {
			queued = new Queued(it.next(), false, true);
			decompressQueue.addLast(queued);
			downloadQueue.addLast(queued);
		}
		
		startDownloading();
	}
	
	@Override
	public void onVisibleRange(int startIndex, int endIndex, int slideCount) {
		Log.i(THIS_FILE, "onVisibleRange: " + startIndex + ", " + endIndex + ", " + slideCount);
		
		// All thumbnail entries are removed, so only full-size entries remain when the insert
		// positions are searched.
		clearQueue(decompressQueue, false);
		clearQueue(downloadQueue, false);
		
		// Each queue holds the current slide as visible, then the hidden adjacent slides. The
		// search returns the index of the first hidden entry, or the size if there is none. For
		// [current, adj1, adj2] it returns 1, so the thumbnails t1 and t2 give [current, t1, t2,
		// adj1, adj2].
		int firstDecompress = findFirst(decompressQueue, false);
		int firstDownload = findFirst(downloadQueue, false);
		
		SliderIndexIterator it = new SliderIndexIterator(startIndex, endIndex, slideCount);
		while (it.hasNext()) {
			Queued queued = new Queued(it.next(), true, false);
			decompressQueue.add(firstDecompress, queued);
			downloadQueue.add(firstDownload, queued);
			firstDownload++;
			firstDecompress++;
		}
		
		startDownloading();
	}
	
	@Override
	public void onOutlinedSlideIndex(int index) {
		// An index of -1 from the layer means no slide is outlined, which closes open navigation.
		if (isNavigationShown && -1 == index) {
			hideSliderNavigation();
		}
	}
	
	@Override
	public void onSingleTapPageLayer() {
		if (isNavigationShown) {
			hideSliderNavigation();
		}
		else {
			showSliderNavigation();
		}
	}
	
	@Override
	public void onFullSizeSlideSize(int width, int height) {
		
	}
	
	@Override
	public void onSliderLayerResetAllSlides() {
		setThumbs.clear();
	}
	
	@Override
	public void onSliderSessionStarted(String sessionId) {
		onSliderSessionUpdated(sessionId, null);
	}
	
	@Override
	public void onSliderSessionStopped(String sessionId) {
		// A stop event for a session other than the tracked one is ignored.
		if (sessionId.equals(this.sessionId)) {
			this.sessionId = null;
			
			if (sessionSlideCount > 0) {
				// The plane is detached and the poster shown only when visible. The slide data is
				// cleared in either case.
				if (isResumed) {
					sliderPlaneHolder.setSliderPlane(null);
					showPoster();
				}
				
				clearSlides();
				sessionSlideCount = 0;
			}
		}
	}
	
	@Override
	public void onSliderSessionUpdated(String sessionId, Integer slideCount) {
		// Switching to a different session first stops the old one, which clears its slides and
		// sets the count to 0.
		if (null != this.sessionId && !this.sessionId.equals(sessionId)) {
			onSliderSessionStopped(this.sessionId);
		}
		this.sessionId = sessionId;
		
		if (isResumed) {
			if (null == sliderPlane) {
				initialize();
			}
			
			if (null != slideCount) {
				// Going from zero slides to some attaches the plane and hides the poster. A null
				// slideCount only records the session id.
				if (sessionSlideCount == 0) {
					sliderPlaneHolder.setSliderPlane(sliderPlane);
					hidePoster();
				}
				
				sessionSlideCount = slideCount;
				
				if (sessionSlideCount > sliderPlaneSlideCount) {
					sliderPlane.addSlides(sessionSlideCount - sliderPlaneSlideCount);
					sliderPlaneSlideCount = sessionSlideCount;
				}
			}
		}
		else {
			// While paused, only the count is stored. onResume later attaches the plane and adds
			// the slides.
			if (null != slideCount) {
				sessionSlideCount = slideCount;
			}
		}
	}
	
	@Override
	public void onWebSharingSessionStarted(String sessionId, String title, String url) {
		
	}
	
	@Override
	public void onWebSharingSessionStopped(String sessionId) {
		
	}
	
	@Override
	public void onWebSharingSessionUpdated(String sessionId, String title, String url) {
		
	}
	
	protected void setSliderPlaneHolder(SliderPlaneHolder sliderPlaneHolder) {
		this.sliderPlaneHolder = sliderPlaneHolder;
	}
	
	protected boolean isSliderNavigationShown() {
		return isNavigationShown;
	}
	
	protected void hideSliderNavigation() {
		// The layer is touched only while it exists and is on screen. The flag is updated
		// regardless, so onResume can reapply it.
		if (null != sliderLayer && isResumed && sessionSlideCount > 0) {
			sliderLayer.hideNavigation();
		}
		
		isNavigationShown = false;
	}
	
	protected void showSliderNavigation() {
		if (null != sliderLayer && isResumed && sessionSlideCount > 0) {
			sliderLayer.showNavigation();
		}
		
		isNavigationShown = true;
	}
	
	protected int getSliderNavigationHeight() {
		return (null != sliderLayer) ? sliderLayer.getNavigationHeight() : 0;
	}
	
	protected void hidePoster() {
		view.hidePoster();
	}
	
	protected void showPoster() {
		view.showPoster();
	}
	
	void saveSlide(byte[] slideData, int slideIndex, boolean shouldBeFullSize) {
		if (shouldBeFullSize) {
			slides.put(slideIndex, slideData);
		}
		else {
			thumbs.put(slideIndex, slideData);
		}
		
		// Each saved slide moves the download queue on. Decoding starts only if no decode task is
		// running.
		startDownloading();
		if (!isDecompressing) {
			startDecompressing();
		}
	}
	
	void setSlide(Bitmap slideBitmap, int slideIndex, boolean shouldBeFullSize) {
		if (shouldBeFullSize) {
			sliderPlane.setFullSizeSlide(slideIndex, slideBitmap);
		}
		else {
			sliderPlane.setSlide(slideIndex, slideBitmap);
			// Marking the thumbnail makes later passes over the decompress queue drop its entries
			// without decoding.
			setThumbs.set(slideIndex);
		}
		// Each finished decode pulls the next ready entry, which keeps the decode chain going.
		startDecompressing();
	}
	
	private void clearSlides() {
		// Managed tasks created with this controller are cancelled first, before the plane and
		// caches are emptied.
		AsyncTaskHelper.cancelTasks(this);
		
		if (null != sliderPlane) {
			sliderPlane.removeAllSlides();
			sliderPlane.hideNavigation();
			sliderPlaneSlideCount = 0;
		}
		
		if (null != decompressQueue) {
			decompressQueue.clear();
		}
		
		if (null != downloadQueue) {
			downloadQueue.clear();
		}
		
		if (null != setThumbs) {
			setThumbs.clear();
		}
		
		if (null != slides) {
			slides.clear();
		}
		
		if (null != thumbs) {
			thumbs.clear();
		}
	}
	
	private void clearQueue(LinkedList<Queued> queue, boolean shouldBeFullSize) {
		for (Iterator<Queued> it = queue.iterator(); it.hasNext();) {
			Queued queued = it.next();
			if (shouldBeFullSize == queued.isFullSize) {
				it.remove();
			}
		}
	}
	
	private int findFirst(LinkedList<Queued> queue, boolean shouldBeVisible) {
		// Defaults to the queue size, so an insert at the returned index appends when no entry
		// matches.
		int ret = queue.size();
		for (int i = 0; i < queue.size(); i++) {
			if (shouldBeVisible == queue.get(i).isVisible) {
				ret = i;
				break;
			}
		}
		
		return ret;
	}
	
	private void initialize() {
		DisplayMetricsHelper displayMetricsHelper = new DisplayMetricsHelper(activity);
		float displayDensity = displayMetricsHelper.getDensity();
		
		Resources resources = activity.getResources();
		
		// Decoded raw images for the page background, the button tiles and the spinner layers are
		// passed to the slider layer factory.
		Bitmap sliderPageLayerBackground = BitmapFactory.decodeStream(resources.openRawResource(R.raw.slide_default));
		Bitmap sliderButtonLeftTile = BitmapFactory.decodeStream(resources.openRawResource(R.raw.slider_button_left));
		Bitmap sliderButtonRightTile = BitmapFactory.decodeStream(resources.openRawResource(R.raw.slider_button_right));
		Bitmap sliderButtonActionTile = BitmapFactory.decodeStream(resources.openRawResource(R.raw.slider_button_action));
		
		Bitmap bustleLayerForegroundBitmap = BitmapFactory.decodeStream(resources.openRawResource(R.raw.spinner_76_inner_holo));
		Bitmap bustleLayerBackgroundBitmap = BitmapFactory.decodeStream(resources
				.openRawResource(R.raw.spinner_76_outer_holo));
		
		// The label uses half the display density and is sized to the action tile's width and one
		// third of its height.
		Bitmap liveLayerDefaultBitmap = SliderLayerHelper.createTextLabel(activity.getString(R.string.str_uppercasedlive),
				displayDensity / 2, sliderButtonActionTile.getWidth(), sliderButtonActionTile.getHeight() / 3);
		Bitmap liveOverlayBitmap = SliderLayerHelper.createTextOverlay(activity.getString(R.string.str_live), displayDensity);
		Bitmap replayOverlayBitmap = SliderLayerHelper.createTextOverlay(activity.getString(R.string.str_replay),
				displayDensity);
		
		if (displayMetricsHelper.isRunningOnTablet()) {
			thumbWidth = 240;
			thumbHeight = 180;
		}
		else {
			thumbWidth = 120;
			thumbHeight = 90;
		}
		
		// Scale to match the density.
		thumbWidth *= displayDensity;
		// The int fields are multiplied by the float density and truncated back to int. For a
		// phone at density 1.5, 120x90 becomes 180x135. For a tablet at density 2, 240x180 becomes
		// 480x360.
		thumbHeight *= displayDensity;
		
		// Create the slider layer
		sliderLayer = Factory.createSliderLayer(sliderPageLayerBackground, sliderButtonLeftTile, sliderButtonRightTile,
				sliderButtonActionTile, bustleLayerForegroundBitmap, bustleLayerBackgroundBitmap, liveLayerDefaultBitmap,
				liveOverlayBitmap, replayOverlayBitmap, Math.round(thumbWidth), Math.round(thumbHeight), displayDensity);
		// Range, tap and reset callbacks from the layer come back to this controller as its
		// delegate.
		sliderLayer.setDelegate(this);
		
		// Create the slider plane
		sliderPlane = new SliderPlane(activity, sliderLayer);
		
		decompressQueue = new LinkedList<Queued>();
		downloadQueue = new LinkedList<Queued>();
		
		setThumbs = new BitSet();
		
		slides = new SparseArray<byte[]>();
		thumbs = new SparseArray<byte[]>();
	}
	
	protected void decompress(final String sessionId, final byte[] slideData, final int slideIndex, final boolean shouldBeFullSize,
			final boolean canRetry) {
		Log.i(THIS_FILE, "decompress: " + slideIndex + ", isFullSize: " + shouldBeFullSize);
		
		// Set before the task starts, so that startDecompressing calls made in the meantime do not
		// launch a second decode.
		isDecompressing = true;
		new AsyncTaskHelper.ManagedTask<Void, Void, Bitmap>(this) {
			Throwable t;
			
			@Override
			protected Bitmap doTaskInBackground(Void... arg0) {
				Bitmap bitmap = null;
				try {
					// Decoding can throw OutOfMemoryError. Catching Throwable stores it so
					// onResult can react on the calling thread.
					bitmap = BitmapFactory.decodeByteArray(slideData, 0, slideData.length);
				}
				catch (Throwable t2) {
					t = t2;
				}
				return bitmap;
			}
			
			@Override
			protected void onCancel() {
				isDecompressing = false;
			}
			
			@Override
			protected void onResult(Bitmap bitmap) {
				isDecompressing = false;
				
				// Results that arrive after a session change are discarded.
				if (sessionId.equals(PresentationViewController.this.sessionId)) {
					if (null == t) {
						PresentationViewController.this.setSlide(bitmap, slideIndex, shouldBeFullSize);
					}
					else {
						Log.e(THIS_FILE, "Error while decompressing slide", t);
						
						// If an out-of-memory occurred, delete downloaded
						// slides to free memory and retry once.
						if (t instanceof OutOfMemoryError) {
							clearDownloadCache();
							// A retry passes canRetry as false, so each slide is decoded at most
							// twice.
							if (canRetry) {
								decompress(sessionId, slideData, slideIndex, shouldBeFullSize, false);
							}
						}
					}
				}
			}
		}.execute();
	}
	
	protected void download(final String sessionId, final int slideIndex, final boolean shouldBeFullSize, final boolean canRetry) {
		Log.i(THIS_FILE, "download: " + slideIndex + ", isFullSize: " + shouldBeFullSize);
		
		// Same single-task guard as in decompress, here checked by startDownloading.
		isDownloading = true;
		new AsyncTaskHelper.ManagedTask<Void, Void, byte[]>(this) {
			Throwable t;
			
			@Override
			protected byte[] doTaskInBackground(Void... arg0) {
				byte[] bytes = null;
				try {
					if (shouldBeFullSize) {
						bytes = meetingController.downloadSlide(slideIndex);
					}
					else {
						// Thumbnails are requested at the density-scaled thumbnail size, while
						// full-size slides are requested without a size.
						bytes = meetingController.downloadSlide(slideIndex, thumbWidth, thumbHeight);
					}
				}
				catch (Throwable t2) {
					t = t2;
				}
				return bytes;
			}
			
			@Override
			protected void onCancel() {
				isDownloading = false;
			}
			
			@Override
			protected void onResult(byte[] slideData) {
				isDownloading = false;
				
				if (sessionId.equals(PresentationViewController.this.sessionId)) {
					if (null == t) {
						PresentationViewController.this.saveSlide(slideData, slideIndex, shouldBeFullSize);
					}
					else {
						Log.e(THIS_FILE, "Error while downloading slide", t);
						
						// If an out-of-memory occurred, delete downloaded slides
						// to free memory and retry once; otherwise go on with the queued slides.
						if (t instanceof OutOfMemoryError) {
							clearDownloadCache();
							
							if (canRetry) {
								download(sessionId, slideIndex, shouldBeFullSize, false);
								// Returning here skips startDownloading, because the retry already
								// keeps the flag set.
								return;
							}
						}
						// After any failure that is not retried, the queue moves on so that one
						// bad slide does not stall the others.
						startDownloading();
					}
				}
			}
		}.execute();
	}
	
	private void startDecompressing() {
		if (!isDecompressing) {
			Queued queued;
			byte[] data = null;
			
			// Walks the queue in order. Entries whose bytes have not arrived yet are skipped but
			// kept for a later pass.
			for (Iterator<Queued> it = decompressQueue.iterator(); it.hasNext();) {
				queued = it.next();
				
				if (queued.isFullSize) {
					// A full-size entry the plane no longer needs, or a thumbnail already set,
					// falls through with null data and is only removed.
					if (sliderPlane.needsFullSizeSlide(queued.index)) {
						data = slides.get(queued.index);
						if (null == data) {
							continue;
						}
					}
				}
				else {
					if (!setThumbs.get(queued.index)) {
						data = thumbs.get(queued.index);
						if (null == data) {
							continue;
						}
					}
				}
				
				it.remove();
				
				// At most one entry is decoded per pass. The next pass is triggered by setSlide
				// after the bitmap is applied.
				if (null != data) {
					decompress(sessionId, data, queued.index, queued.isFullSize, true);
					break;
				}
			}
		}
	}
	
	private void startDownloading() {
		if (!isDownloading) {
			Queued queued;
			byte[] data;
			boolean isDownloaded;
			
			// poll removes each entry before it is examined. Full-size slides the plane no longer
			// needs are dropped without a download.
			while (null != (queued = downloadQueue.poll())) {
				isDownloaded = false;
				
				if (queued.isFullSize) {
					if (sliderPlane.needsFullSizeSlide(queued.index)) {
						data = slides.get(queued.index);
						
						isDownloaded = null != data;
					}
					else {
						continue;
					}
				}
				else {
					data = thumbs.get(queued.index);
					
					isDownloaded = null != data;
				}
				
				if (!isDownloaded) {
					// A single missing slide starts one download and ends the loop. saveSlide or a
					// failed download resumes it.
					download(sessionId, queued.index, queued.isFullSize, true);
					break;
				}
				
				// Entries already cached need no download, so a decode is started instead if none
				// is running.
				if (!isDecompressing) {
					startDecompressing();
				}
			}
		}
	}
}
