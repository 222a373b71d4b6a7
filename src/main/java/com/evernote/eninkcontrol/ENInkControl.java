/*
 * Android layout that hosts an ink editor. It stacks a render view (GL or canvas, per
 * InkConfig.useSurfaceView), a transparent page view and a bar of fading up and down buttons. It
 * passes itself to the page classes it creates and forwards their calls to the owning
 * InkControlListener. The constructors only build views and schedule the first button fade.
 * openDocument creates the page store, engine, handlers and, last, pageController, which pauseInk,
 * onClick and savePages use without a null check. Scroll position comes from the owner through
 * getViewOffset and scrollBy, and updateButtons turns it into the up button's visibility and the
 * down button's role.
 */
package com.evernote.eninkcontrol;

import ink.Drawables;
import ink.GATracker;
import ink.Ids;
import inkapi.InkError;
import inkapi.InkSettings;
import ink.Layouts;

import debuglog.Logger;

import render.ContentView;

import inkpages.LifecycleHandler;
import inkpages.PageController;
import inkpages.PageInfo;
import inkpages.PageRepository;
import inkpages.PageStore;
import inkpages.ToolController;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import com.evernote.eninkcontrol.config.InkConfig;
import com.evernote.eninkcontrol.gl.PageGLSurfaceView;
import com.evernote.eninkcontrol.model.PUSizeF;
import com.evernote.eninkcontrol.model.PageItem;
import com.evernote.eninkcontrol.pageview.PageCanvasRenderView;
import com.evernote.eninkcontrol.pageview.PageLayout;
import com.evernote.eninkcontrol.pageview.PageView;
import com.evernote.eninkcontrol.pageview.PageViewController;
import com.evernote.eninkcontrol.pageview.SelectionHandle;

import java.lang.reflect.Method;
import java.util.List;

public class ENInkControl  extends RelativeLayout implements InkControlHost, View.OnClickListener {


	/**
	 * initViews gives the buttons these ids and onClick dispatches on them, so switching
	 * downButton between DOWN_BUTTON_ID and ADD_PAGE_BUTTON_ID changes what a click on it does.
	 */
	public static final int ROOT_VIEW_ID = Ids.ink_control;
	public static final int PAGE_VIEW_ID = Ids.page_view;
	public static final int RENDER_VIEW_ID = Ids.render_view;
	public static final int UP_BUTTON_ID = Ids.up_button;
	public static final int DOWN_BUTTON_ID = Ids.down_button;
	public static final int ADD_PAGE_BUTTON_ID = Ids.add_page_button;

	/**
	 * Null until openDocument; the null-checked getters and setters below return 0 or do nothing
	 * while it is null.
	 */
	public	InkSettings pageController;
	public PageStore pageModel;
	public PageController pageEngine;
	public		PageView pageView;
	public		ContentView renderView;
	LifecycleHandler scrollHandler;
	ToolController zoomHandler;
	FadingButton upButton;
	FadingButton downButton;
	View fadeTarget;
	public boolean initialized = false;
	private InkControlListener owner;
	InkConfig config;
	/**
	 * Null means no fixed default, in which case getDefaultPageSize computes a size from the
	 * display.
	 */
	PUSizeF defaultPageSize = null;
	boolean closingInProgress = false;
	boolean testRenderingMode = false;
	/**
	 * Records the up button's last applied visibility, so postButtonVisibility posts only on a
	 * change.
	 */
	boolean buttonsVisible = true;
	/**
	 * Set by hideButtons and cleared by showButtons, so repeated hideButtons calls do nothing.
	 */
	boolean buttonsHidden = false;
	GATracker gaTracker;

	public float getPageScale() {
		if (pageController != null) {
			return pageController.getPageScale();
		}
		return 0;
	}

	/**
	 * @param pageSize the size to use, or null for a computed value
	 */
	public void setDefaultPageSize(PUSizeF pageSize) {
		if (pageSize != null) {
			// Stores a new PUSizeF built from the argument; applyDefaultPageSize later overwrites
			// its fields in place.
			defaultPageSize = new PUSizeF(pageSize);
		} else {
			defaultPageSize = null;
		}
	}

	public void setGATracker(GATracker tracker) {
		gaTracker = tracker;
	}

	public	ENInkControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}



	public	ENInkControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}


	public	ENInkControl(Context context) {
		super(context);
		initViews(context);
	}

	/**
	 * Sets the owner and creates the page model, the page engine and the page controllers.
	 * @throws Exception
	 */
	public void openDocument(InkControlListener eninkca, List<PageInfo> lists, String docId) throws Exception {
		owner = eninkca;
		PageLayout defaultPageLayout = new PageLayout(getContext());
		if (defaultPageSize != null) {
			// Adding .5 before the int cast rounds a positive size to the nearest integer, e.g.
			// 717.6 by 864.4 becomes 718 by 864. applyDefaultPageSize then writes those values
			// back into defaultPageSize and hands it to the layout without forcing.
			applyDefaultPageSize((int) (defaultPageSize.x + .5f), (int) (defaultPageSize.y + .5f), defaultPageLayout, false);
		}
		// Order matters: the engine is built on the store, the engine is initialized before the
		// PageViewController exists, and pageController is assigned last. Methods that null-check
		// it therefore do nothing until everything else is in place.
		pageModel = new PageRepository(this, lists, docId);
		pageEngine = new PageController(this, pageModel);
		scrollHandler = new LifecycleHandler(this);
		zoomHandler = new ToolController(this);
		pageEngine.initialize();
		pageController = new PageViewController(this, pageView, renderView, defaultPageLayout);
    }

	public void setTargetPageSize(int targetPageSizeW, int targetPageSizeH) {
		// Ignored before openDocument has created the store.
		if (pageModel != null) {
			pageModel
					.setTargetPageSize(targetPageSizeW, targetPageSizeH);
		}
    }

	/**
	 * Passes a vertical scroll on to the owner; returns true if the owner handled all of it.
	 */
	@Override
	public boolean onScroll(int oldX, int oldY, int newX, int newY, int maxX, int maxY) {
		boolean success = true;
		// An unchanged Y is not a vertical scroll, so the buttons are refreshed and false is
		// returned.
		if (newY == oldY) {
			updateButtons();
			return false;
		}
		try {
			// With no owner the scroll counts as handled and true is returned; the finally block
			// still refreshes the buttons.
			if (owner == null) {
				return success;
			}
			if (newY > oldY) {
				// moving down
				if (0 != scrollBy(newY - oldY, newY > maxY)) {
					success = false;
				}
			} else {
				// moving up
				if (0 != scrollBy(newY - oldY, newY < 0)) {
					success = false;
				}
			}
		} finally {
			updateButtons();
		}
		return success;
	}
	/**
	 * Fits the button bar to the part of this view that is visible: its top margin takes the
	 * visible rect's top and its height the rect's height. When the control is partly off screen
	 * the buttons stay in the visible part.
	 */
	private void syncButtonLayout() {
		Rect currentLocalDisplayRect = new Rect();
		getLocalVisibleRect(currentLocalDisplayRect);
		View butts = findViewById(Ids.button_bar);
		RelativeLayout.LayoutParams rll = (LayoutParams) butts.getLayoutParams();
		// only update if the top margin or the height of the visible rectangle actually changed
		boolean dirty = false;
		if (rll.topMargin != currentLocalDisplayRect.top) {
			rll.topMargin = currentLocalDisplayRect.top;
			dirty = true;
		}
		if (rll.height != currentLocalDisplayRect.height()) {
			rll.height = currentLocalDisplayRect.height();
			dirty = true;
		}
		// setLayoutParams requests a new layout, and onLayout posts this method again, so skipping
		// unchanged params stops that from repeating without end.
		if (dirty) {
			butts.setLayoutParams(rll);
			updateButtons();
		}
	}

	/**
	 * Builds the view stack in order: the render view at the bottom, the page view over it, and
	 * finally the button bar taken from an inflated layout.
	 */
	private void initViews(Context context) {	
		config = InkConfig.getInstance(context);	
		this.setId(ROOT_VIEW_ID);
		// A GL surface renderer is used when useSurfaceView is set, otherwise a canvas renderer;
		// both fill the parent with a transparent background.
		if (InkConfig.getInstance(context).useSurfaceView) {
			PageGLSurfaceView pageRenderView = new PageGLSurfaceView(context);
			pageRenderView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			pageRenderView.setBackgroundColor(Color.TRANSPARENT);
			this.renderView = pageRenderView;
		} else {
			PageCanvasRenderView pageRenderView = new PageCanvasRenderView(context);
			pageRenderView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			pageRenderView.setBackgroundColor(Color.TRANSPARENT);
			this.renderView = pageRenderView;
		}
		((View)renderView).setId(RENDER_VIEW_ID);
		((View)renderView).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// The surface stays behind the window, so the page view and buttons added below draw
		// over it.
		if(renderView instanceof GLSurfaceView) {
			((GLSurfaceView)renderView).setZOrderOnTop(false);
		}
		addView((View)renderView);  //  add behind the pageView
		pageView = new PageView(context);
		pageView.setId(PAGE_VIEW_ID);
		pageView.setBackgroundColor(Color.TRANSPARENT);
		pageView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Like the render view, the page view is drawn in a software layer.
		pageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		addView(pageView); // on top of the render view
		LayoutParams lpq = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpq.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		lpq.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
		// The cast requires an Activity context; any other Context makes construction throw a
		// ClassCastException.
		LayoutInflater li = ((Activity)context).getLayoutInflater();
		RelativeLayout controls = (RelativeLayout) li.inflate(Layouts.ink_controls, null, false);
		final View butts = controls.findViewById(Ids.button_bar);
		// The bar must leave its inflated parent first, since a view that already has a parent
		// cannot be added to another one.
		controls.removeView(butts);
		this.addView(butts);
		upButton = (FadingButton)butts.findViewById(Ids.controls_up_button);
		// The inflated ids are replaced by the public ids that onClick and updateDownButton check.
		upButton.setId(UP_BUTTON_ID);
		downButton = (FadingButton)butts.findViewById(Ids.controls_down_button);
		downButton.setId(DOWN_BUTTON_ID);
		upButton.setOnClickListener(this);
		downButton.setOnClickListener(this);
		fadeTarget = butts.findViewById(Ids.fade_target);
		// The buttons start unclickable and fully transparent, so they do not show until the fade
		// below.
		upButton.setClickable(false);
		downButton.setClickable(false);
		upButton.setAlpha(0.0F);  // start invisible, they fade in below
		downButton.setAlpha(0.0F);
		// 800 ms after construction the buttons fade from alpha 0 to 1 over 400 ms.
		postDelayed(new Runnable() { @Override public void run() { fadeButtons(false, 400);}}, 800);
	}

	/**
	 * Animates the alpha of the up and down buttons from startAlpha to endAlpha.
	 */
	public class FadeAnimation  extends Animation {
		/**
		 * Last alpha computed by applyTransformation; startAlpha and endAlpha are the fade's
		 * bounds.
		 */
		float currentAlpha;
		float startAlpha;
		float endAlpha;
		public	FadeAnimation(float fromAlpha, float toAlpha) {
			startAlpha = fromAlpha;
			endAlpha = toAlpha;
		}
		@Override
		protected void applyTransformation (float interpolatedTime, Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// Linear blend, e.g. from 0 to 1 at interpolatedTime 0.25 gives 0.25. The animation
			// runs on fadeTarget, but the Transformation is left alone and the alpha goes straight
			// onto each button whose fade is still active.
			currentAlpha = startAlpha + (endAlpha  - startAlpha)  * interpolatedTime;
			if (upButton != null && upButton.isFadeActive()) {
				upButton.setAlpha(currentAlpha); 
			}
			if (downButton != null && downButton.isFadeActive()) {
				downButton.setAlpha(currentAlpha);
			}
		}
	}


	void postButtonVisibility(final boolean vis) {

		// Compares with the state already applied and posts the change to the UI thread; the field
		// changes only when the posted runnable runs, so several calls before then post the same
		// change.
		if (buttonsVisible != vis) {
			post(new Runnable() {
				@Override public void run() {
					setButtonsVisible(vis);
				}
			});
		}
	}

	synchronized void setButtonsVisible(boolean vis) {
		buttonsVisible = vis;
		// Only the up button is shown or hidden; INVISIBLE keeps its space in the bar. The down
		// button changes role in updateDownButton instead.
		upButton.setVisibility(vis ? View.VISIBLE : View.INVISIBLE);
	}

	private void updateButtons() {
		if (pageController != null) {
			int[] myRect = new int[] {0,0};
			// The owner fills myRect with two bounds and returns the current offset. The up button
			// shows unless the offset equals the first bound while the first page is shown. The
			// down button becomes add page only when the offset equals the second bound and the
			// last page is shown, e.g. bounds {0, 500}, offset 500, last page shown.
			int myBound = getViewOffset(myRect);
			postButtonVisibility(myBound != myRect[0] || !pageController.isFirstPageShown());
			updateDownButton(myBound == myRect[1]  && pageController.isLastPageShown());
		}
	}
	/**
	 * myRect is this view's screen origin, so the button's screen position is turned into local
	 * coordinates before the inclusive bounds test. Example: view at (0,100) and button at
	 * (20,900) give bx 20, by 800; point (30,810) lands at (10,10), inside.
	 */
	private boolean hitTestAndClick(int[] myRect, final View btn, int sx, int sy, boolean clickme) {
		int[] buttonRect = new int[] {0,0};
		btn.getLocationOnScreen(buttonRect);
		int bx = buttonRect[0] - myRect[0];
		int by = buttonRect[1] - myRect[1];
		int bix = sx - bx;
		int biy = sy - by;
		if (bix >= 0 && bix <= btn.getWidth() && biy >= 0 && biy <= btn.getHeight()) {
			if(clickme) {
				// The click is posted to run 10 ms later, so this method returns its hit result
				// before onClick runs.
				postDelayed(new Runnable() {

					@Override
					public void run() {
						onClick(btn);
					}}, 10);}
			return true;
		}
		return false;
	}
	
	/**
	 * The button id doubles as its role; icon and id are changed only when the role differs, so
	 * repeated calls leave the drawable alone.
	 */
	private void	updateDownButton(boolean wantAddPage) {
		if (wantAddPage) {		
			if (downButton.getId() != ADD_PAGE_BUTTON_ID) {
				downButton.setImageResource(Drawables.add_page);
				downButton.setId(ADD_PAGE_BUTTON_ID);
				
			}
		} else {
			if (downButton.getId() != DOWN_BUTTON_ID) {
				downButton.setImageResource(Drawables.arrow_down);
				downButton.setId(DOWN_BUTTON_ID);
			}
		}
	}
	@Override
	public boolean hitTestButtons(int sx, int sy, boolean simulateClick) { // clicks the hit button if simulateClick is true
		if (!downButton.isFadeActive()) {
			// the buttons have been faded out for more than a second, so they can't be hit
			if (downButton.getMillisSinceFadeChange() > 1000) {
				return  false;
			} 
		}
		// Buttons faded out less than a second ago can still be hit. The up button is tested first
		// and only when VISIBLE; otherwise the down button is tested, and its current id decides
		// what a click does.
		int[] myRect = {0,0};
		getLocationOnScreen(myRect);
		if (upButton.getVisibility() == View.VISIBLE && hitTestAndClick(myRect, upButton, sx, sy, simulateClick)) {
			return true;
		} else {
			return  hitTestAndClick(myRect, downButton, sx, sy, simulateClick);
		}
	}
	
	@Override
	public boolean isReady() {
		// False while no owner is set.
		return owner != null && owner.isReady();
	}
	@Override
	public void notifyReady() {
		if (owner != null) owner.notifyChanged();
	}
	@Override
	public PageController getPageEngine() {
		return pageEngine;
	}
	@Override
	public void addInkStroke(InkControlHost ca, long aTimestamp, String aDataURL, InkControlListener.CloseOptions closeOptions) {
		if (owner != null) {
			owner.addInkStroke(ca, aTimestamp, aDataURL, closeOptions);
		}
	}
	@Override
	public int getViewOffset(int[] xOffsetData) {
		// With no owner both array slots are zeroed and 0 is returned, so updateButtons sees the
		// offset at both bounds and decides only from the first and last page flags.
		if (owner != null) {
			return owner.getScrollOffset(xOffsetData);
		}
		if (xOffsetData != null) {
			xOffsetData[0] = 0;
			xOffsetData[1] = 0;
		}
		return 0;
	}
	public boolean isClosingInProgress() {
		return closingInProgress;
	}

	public void		setClosingInProgress(boolean flag) {
		// While set, onTouchEvent declines touches and onClick ignores the buttons.
		closingInProgress = flag;
	}	
	/**
	 * Pause all ink processing.
	 */
	public void pauseInk() {
		// Requires openDocument: pageController, scrollHandler and zoomHandler are used without
		// null checks. Editing is stopped before the controller pauses.
		pageController.stopEditing(true);
		pageController.pause();
		renderView.onPause();
		if (config != null) {
			config.onPause();
		}
		scrollHandler.pause();
		zoomHandler.pause();
	}
	public void resumeInk() {
		// Requires openDocument for the same reason as pauseInk.
		pageController.resume();
		renderView.onResume();
		scrollHandler.resume();
	}
	@Override
	public boolean applyDefaultPageSize(int defaultPageSizeW, int defaultPageSizeH, SelectionHandle pageLayout, boolean forceIt) {
		// Acts only once a default size has been set. The stored size is overwritten and that same
		// object goes to the layout; otherwise the layout is untouched and false is returned.
		if (defaultPageSize != null) {
			defaultPageSize.x  = defaultPageSizeW;
			defaultPageSize.y = defaultPageSizeH;
			pageLayout.setPageSize(defaultPageSize, forceIt);
			return true;
		}
		return false;
	}

	@Override
	public boolean isTestRenderingMode() {
		return testRenderingMode;
	}
	public void setTestRenderingMode(boolean renderTestMode) {
		this.testRenderingMode = renderTestMode;
	}
	@Override
	protected void onLayout (boolean  changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Run 100 ms after layout, not inside onLayout, so the visible rect is read after this
		// pass and the bar's own setLayoutParams happens outside it.
		postDelayed(new Runnable() { @Override public void run() {
			syncButtonLayout();
		}}, 100);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While open, every touch that reaches this layout is consumed, so none passes on to the
		// parent; while closing, touches are declined.
		if(!isClosingInProgress()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Click on the up, down or add page button.
	 */
	@Override
	public void onClick(View v) {
		try {
			// Clicks are ignored while closing or while the controller is busy, and the finally
			// block still refreshes the buttons.
			if (isClosingInProgress() || pageController.isBusy()) {

				return;
			}
			final int id = v.getId();

			if (id == UP_BUTTON_ID) {
				if (gaTracker != null) {
					gaTracker.trackEvent("note", "ink", "arrow_up", 0);
				}
				int[] lrDelta = new int[] {0,0};
				// When scrolled (sd > 0), the first try is an unforced scroll by -sd, e.g. -120
				// for sd 120. If that is refused and the first page is shown, a forced scroll by
				// lrDelta[0] - sd is tried. Only when both fail does the previous page open.
				int sd = getViewOffset(lrDelta);
				if (sd > 0 && pageController.scrollPageBy(-sd, false)) {  // if we are scrolled, then unscroll
					return;
				} else if (pageController.isFirstPageShown()) {
					if (sd >= 0 && pageController.scrollPageBy(lrDelta[0] - sd, true)) {
						return;
					} 
				} 
				pageController.showPreviousPage(null);
			} else if (id == ADD_PAGE_BUTTON_ID) {
				if (gaTracker != null) {
					gaTracker.trackEvent("note", "ink", "add_page", 0);
				}
				// On the last page the down button is the add page button, so a click appends a
				// page.
				pageController.addPage(true, null);
			} else if (id == DOWN_BUTTON_ID) {
				if (gaTracker != null) {
					gaTracker.trackEvent("note", "ink", "arrow_down", 0);
				}
				int[] lrDelta = {0,0};
				// When sd < 0, an unforced scroll by -sd is tried first. Otherwise the next page
				// opens, or on the last page a forced scroll by lrDelta[1] - sd + 2 runs, e.g. 500
				// - 0 + 2 = 502.
				int sd = getViewOffset(lrDelta);
				if (sd < 0 && pageController.scrollPageBy(-sd, false)) {  // if we are scrolled, then unscroll
					return;
				} else {
					if (!pageController.isLastPageShown()) {
						pageController.showNextPage(null);
					} else {
						pageController.scrollPageBy(lrDelta[1] - sd + 2, true);
					}
				} 
			} 
		} finally  { 
			updateButtons();
		}
	}

	@Override
	protected void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
	}
	
	/**
	 * @param withMyApology true hides the buttons at once, false fades them in over timeToFade ms
	 */
	synchronized void fadeButtons(boolean withMyApology, final int timeToFade) {
		// Hiding starts from alpha 1 and showing from 0, though only the showing path reads the
		// value.
		final float startAlpha;
		if (withMyApology) {
			startAlpha = 1;
		} else {
			startAlpha = 0;
		}

		Animation exa = fadeTarget.getAnimation();
		if (exa != null) {
			if (exa instanceof FadeAnimation) {
				// a fade is already running; it is cancelled below
			}
			// Clearing any animation on fadeTarget stops an earlier fade from writing alpha after
			// this call.
			fadeTarget.clearAnimation();
		}
		if (withMyApology) {
			// Hiding is immediate: fades are switched off so FadeAnimation skips both buttons, and
			// both go to alpha 0.
			upButton.setFadeActive(false);
			downButton.setFadeActive(false);
			upButton.setAlpha(0.0F);
			downButton.setAlpha(0.0F);
			return;
		} else {
			upButton.setFadeActive(true);
			downButton.setFadeActive(true);
		}
		// Here startAlpha is 0, so the duration is timeToFade itself: 400 gives a 400 ms fade from
		// 0 to 1. Under 20 ms, full alpha is set at once.
		final long xfadeTime = (long) (Math.abs(1 - startAlpha) * timeToFade);

		if(xfadeTime < 20) {
			upButton.setAlpha(1.0F);  
			downButton.setAlpha(1.0F);
			return;
		}
		Animation fadeMe =  new FadeAnimation(startAlpha, 1.0F);
		fadeMe.setDuration(xfadeTime);
		fadeMe.setFillAfter(false);

		fadeTarget.startAnimation(fadeMe); 
	}
	/**
	 * Hide the buttons.
	 */
	@Override
	public synchronized void hideButtons() {
		// Repeated calls do nothing until showButtons clears the flag.
		if (buttonsHidden ) return;
		buttonsHidden = true;
		fadeButtons(true, 400);
	}
	/**
	 * Fade the buttons back in.
	 */
	@Override
	public synchronized void showButtons() { 
		// Unlike hideButtons there is no guard, so each call restarts the fade from alpha 0.
		buttonsHidden = false;
		fadeButtons(false, 400);
	}
	@Override
	public void onHostEvent(HostListener id) {
		// Only pan and zoom in or out are tracked, and only when a tracker is set.
		if (gaTracker != null) {
			if (id == HostListener.Pan) {
				gaTracker.trackEvent("note", "ink", "pan", 0);
			} else if (id == HostListener.ZoomIn) {
				gaTracker.trackEvent("note", "ink", "zoom_in", 0);
			} else if (id == HostListener.ZoomOut) {
				gaTracker.trackEvent("note", "ink", "zoom_out", 0);
			}
		}
	}

	@Override
	public LifecycleHandler getLifecycleHandler() {
		return scrollHandler;
	}

	@Override
	public PageStore getPageStore() {
		return pageModel;
	}

	@Override
	public void onItemsChanged(List<PageItem> newItems) {

	}

	@Override
	public void onItemAdded(PageItem pi) {
	}

	@Override
	public InkSettings getInkSettings() {
		return pageController;
	}

	@Override
	public PUSizeF getDefaultPageSize() {
		// Returns the stored object itself rather than a new one. Without a default it returns a
		// freshly computed size, which is null when there is no context.
		if (defaultPageSize != null) {
			return defaultPageSize;
		}
		return computePageSize();
	}

	/**
	 * The portrait page size for this device: 4/5 of the raw display size.
	 * @return a new PUSizeF object with the computed size
	 */
	public PUSizeF computePageSize() {
		Context appContext = getContext();
		if (appContext == null) return null;
		// The fixedPageSize setting skips the display and returns 718 by 865.
		if (config.fixedPageSize) {
			return new PUSizeF(718.f, 865.f);
		}
		WindowManager wid = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wid.getDefaultDisplay();
		int zw = disp.getHeight();
		int ww = disp.getWidth();
		try
		{
			// getWidth and getHeight serve as the fallback. The raw values replace them when the
			// reflective calls succeed; otherwise the error goes to the owner through reportError.
			Method mGetRawW = Display.class.getMethod("getRawWidth");
			Method mGetRawH = Display.class.getMethod("getRawHeight");
			ww = (Integer) mGetRawW.invoke(disp);
			zw = (Integer) mGetRawH.invoke(disp);
		} catch (Exception e) 		{
			Logger.debug("============= getPortraitPageSizeForDevice(): getRawW/H exception");
			reportError(new InkError("getPortraitPageSizeForDevice(): getRawW/H exception", false, e));
		}
		// Multiplying before dividing keeps integer precision, e.g. raw 1080 by 1920 gives 864 by
		// 1536.
		int udW = ww * 4 / 5;
		int udZ = zw * 4 / 5;
		return new PUSizeF(udW, udZ);
	}

	public void setAutoAddEmptyPage(boolean b) {
		// These three page scroll helpers do nothing, or return 0, before openDocument.
		if (pageController != null) {
			pageController.setAutoAddEmptyPage(b);
		}
	}

	public void setPageScrollPos(float fv) {
		if (pageController != null) {
			pageController.setPageScrollPos(fv);
		}
	}

	public float getPageScrollPos() {
		if (pageController != null) {
			return pageController.getPageScrollPos();
		}
		return 0;
	}

	@Override
	public List<PageInfo> savePages(boolean removeUnusedAndEmpty) {
		// Requires openDocument. Editing is stopped before the store is asked for its pages.
		pageController.stopEditing(true);
		return pageModel.getPages(removeUnusedAndEmpty);
	}

	public void setOwner(InkControlListener owner) {
		this.owner = owner;
	}

	@Override
	public void resetInk() {
	}

	@Override
	public int scrollBy(int dy, boolean stopIfFake) {
		if (owner !=  null) {
			// A nonzero result resyncs the button bar with the visible rect. Without an owner it
			// returns 0, which onScroll counts as handled.
			int ret = owner.scrollBy(dy,  stopIfFake);
			if (ret != 0 ) { 
				syncButtonLayout();
			}
			return ret;
		}
		return 0;
	}

	@Override
	public boolean canHandleShape(int output) {
		// Always false: no shape output is handled here.
		return false;
	}

	@Override
	public void trackShapeReco(int recognized) {
		if (gaTracker != null) {
			gaTracker.trackEvent("note", "ink", "shape_reco", recognized);
		}
	}

	@Override
	public void reportError(InkError inkError) {
		// Errors are dropped when no owner is set.
		if (owner != null) {
			owner.reportError(inkError);
		}		
	}

	@Override
	public void attachHost(InkControlHost monitor) {
		// Forwards the host to the owner's bindHost; without an owner nothing happens.
		if (owner != null) {
			owner.bindHost(monitor);
		}
	}

	@Override
	public void refreshButtons() {
		updateButtons();
	}

	@Override
	public void runOnView(View currentPageView, Runnable action) {
	}
	
}
