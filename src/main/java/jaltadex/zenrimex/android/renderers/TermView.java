/*
 * Draws a term animated from a stacked card shelf toward its spot on a target image. Journey runs
 * the animation: the card shrinks as Journey grows, and the pin grows in over its last quarter. A
 * region fill paint replaces the pin with a filled outline of the term's region. Image coordinates
 * are mapped to the screen as bounds origin plus point times the displayed-versus-physical scale.
 */
package jaltadex.zenrimex.android.renderers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import jaltadex.zenrimex.android.drawables.SizeF;

class TermView {
	public PositionableContent Term;
	/**
	 * Size the content is drawn at, before inContentScale; used to centre the content on the card.
	 */
	public SizeF ContentSize;
	/**
	 * Shelf the card rests on. Shelves below the top shelf index are treated as the top shelf.
	 */
	public int ShelfIndex;
	/**
	 * Animation progress: 0 keeps the card at full size on its shelf, and 1 places it fully at its
	 * position with the card hidden.
	 */
	public float Journey;

	
	/**
	 * Draws only the pin or region, with no card. Nothing is drawn unless Term.Position is set.
	 */
	public void Draw(Canvas inCanvas,Bitmap inPinImage, Paint inPinPaint,
			float inDisplayedVsPhysicalImageScale, Rect inTargetImageBounds, float inPinScale, Paint inRegionFillPaint) {
		if (Term.Position != null) {
			
			float pinScale = 0f;
			float approaching = 0.75f;
			if (Journey > approaching) {
				// Example: Journey 0.875 gives pinScale 0.5, and Journey 1 gives 1; at 0.75 or
				// below the pin scale stays 0.
				pinScale = (Journey - approaching) / (1f - approaching);
			}

			// The pin is centred on the mapped position and sized from the bitmap times both
			// scales. A region fill paint suppresses the pin entirely.
			if (pinScale > 0.02f && inRegionFillPaint == null) {
				float width = inPinImage.getWidth() * pinScale * inPinScale;
				float height = inPinImage.getHeight() * pinScale * inPinScale;
				float x = inTargetImageBounds.left + Term.Position.x * inDisplayedVsPhysicalImageScale - width / 2;
				float y = inTargetImageBounds.top  + Term.Position.y * inDisplayedVsPhysicalImageScale - height / 2;
				Rect dest = new Rect((int) x, (int) y, (int)(x + width), (int)(y + height));						
				inCanvas.drawBitmap(inPinImage, null, dest, inPinPaint);				
			}else if (inRegionFillPaint != null)
			{
				if (Term.Region != null) {
					// draw the path, such that with the last point connects to
					// the first
					Path wallpath = new Path();	
					// Requires at least one region point. A region with a single point draws
					// nothing, because the path is only filled when there are two or more points.
					Point first = Term.Region.getPoints().get(0);
					wallpath.moveTo(
							(int)(inTargetImageBounds.left + first.x * inDisplayedVsPhysicalImageScale), 
							(int) (inTargetImageBounds.top + first.y * inDisplayedVsPhysicalImageScale));
					
					if (Term.Region.getPoints().size() > 1) {	
						// The loop starts at index 0, so the first segment returns to the starting
						// point. Filling the path closes it back to the first point.
						for (int i = 0; i < Term.Region.getPoints().size(); i++) {
							Point pt = Term.Region.getPoints().get(i);
							wallpath.lineTo((int)(inTargetImageBounds.left + pt.x * inDisplayedVsPhysicalImageScale), 
									(int)(inTargetImageBounds.top + pt.y * inDisplayedVsPhysicalImageScale));
						}
						inCanvas.drawPath(wallpath, inRegionFillPaint);
					}
				}
			}
		}
	}

	/**
	 * 'Inside' cards
	 * 
	 * @param inCanvas
	 * @param inCardHeight
	 * @param inViewWidth
	 * @param inCardWidth
	 * @param inThickness
	 * @param inStackIndicatorHeight
	 * @param inTopShelfCardIndex
	 * @param inCardBgPaint
	 * @param inCardBorderPaint
	 * @param inCardShadowPaint
	 * @param inContentScale
	 * @param inPinImage
	 * @param inPinPaint
	 * @param inDisplayedVsPhysicalImageScale
	 * @param inTargetImageBounds
	 * @param inPinScale
	 * @param inRegionFillPaint
	 */
	public void Draw(Canvas inCanvas,
							float inCardHeight, float inViewWidth, float inCardWidth, float inThickness, 
							float inStackIndicatorHeight,
							int inTopShelfCardIndex,
							Paint inCardBgPaint, Paint inCardBorderPaint, Paint inCardShadowPaint, float inContentScale,
							Bitmap inPinImage, Paint inPinPaint,float inDisplayedVsPhysicalImageScale,
							Rect inTargetImageBounds,float inPinScale,Paint inRegionFillPaint) {		

		// Example: Journey 0.5 draws the card at half size; at 0.98 or more the card is not drawn.
		float cardScale = (1 - Journey);
		
		float pinScale = 0f;
		float approaching = 0.75f;
		if (Journey > approaching) 
		{
			pinScale = (Journey - approaching) / (1f - approaching);
		}
		
		if (cardScale > 0.02f) 
		{
			
			// calculate the card center position
			float x = inViewWidth / 2;
			// Each shelf below the top shelf moves the card up by one thickness. Example:
			// indicator height 40, thickness 6, shelf 3, top shelf 1 and card height 50 give y =
			// 40 - 12 + 25 = 53.
			int targetShelf = (ShelfIndex < inTopShelfCardIndex) ? inTopShelfCardIndex : ShelfIndex;
			float y = inStackIndicatorHeight - (targetShelf - inTopShelfCardIndex) * inThickness + inCardHeight / 2;

			if (this.Term.Position != null) {

				// scale the position onto the screen
				float positionX = inTargetImageBounds.left + (Term.Position.x * inDisplayedVsPhysicalImageScale);
				float positionY = inTargetImageBounds.top  + (Term.Position.y * inDisplayedVsPhysicalImageScale);

				// apply the journey
				x = x + (positionX - x) * Journey;
				y = y + (positionY - y) * Journey;
			}
			
			// The save and restore pair keeps the card and content transforms from reaching the
			// pin or region drawn afterwards.
			inCanvas.save();													
			inCanvas.scale(cardScale, cardScale, x,y);
			
			float xpadding = inCardHeight * 0.1f;
			// The card is inset horizontally by 10% of its height on each side, and its corner
			// radius is 30% of its height.
			RectF round = new RectF(x-inCardWidth/2+xpadding, y-inCardHeight/2, x-xpadding+inCardWidth/2, y+inCardHeight/2);			
			float corner = inCardHeight * 0.3f;
			
			float shadownOffset = inThickness * 0.5f;
			
			// The shadow is drawn half a thickness higher, then the rectangle is moved back for
			// the background and border.
			round.offset(0, -shadownOffset);
			inCanvas.drawRoundRect(round, corner, corner, inCardShadowPaint);
			round.offset(0, +shadownOffset);			
			inCanvas.drawRoundRect(round, corner, corner, inCardBgPaint);
			inCanvas.drawRoundRect(round, corner, corner, inCardBorderPaint);
						
			inCanvas.scale(inContentScale, inContentScale, x, y);
			// After scaling about the card centre, the origin is moved to the content's top-left
			// so the content draws centred on the card.
			inCanvas.translate(x - this.ContentSize.Width / 2.0f, y - this.ContentSize.Height / 2.0f);
			this.Term.Content.Draw(inCanvas, this.ContentSize);
			
			inCanvas.restore();
		}
		
		
		// Here the pin also requires Term.Position, while the region branch below does not. Both
		// are drawn outside the card transform.
		if (pinScale > 0.02f && inRegionFillPaint == null && Term.Position != null) 
		{
						float width = inPinImage.getWidth() * pinScale * inPinScale;
						float height = inPinImage.getHeight() * pinScale* inPinScale;
						float x = inTargetImageBounds.left + Term.Position.x * inDisplayedVsPhysicalImageScale - width / 2;
						float y = inTargetImageBounds.top	+ this.Term.Position.y * inDisplayedVsPhysicalImageScale - height / 2;
						Rect dest = new Rect((int) x, (int) y, (int)(x + width), (int)(y + height));						
						inCanvas.drawBitmap(inPinImage, null, dest, inPinPaint);						
		} else if (inRegionFillPaint != null)
		{
			if (Term.Region != null) {										
				
				// draw the path, such that with the last point connects to
								// the first
								Path wallpath = new Path();	
								// Same outline rule as the first Draw: at least one point is
								// required, and fewer than two points draw nothing.
								Point first = Term.Region.getPoints().get(0);
								wallpath.moveTo(
										(int)(inTargetImageBounds.left + first.x * inDisplayedVsPhysicalImageScale), 
										(int) (inTargetImageBounds.top + first.y * inDisplayedVsPhysicalImageScale));
								
								if (Term.Region.getPoints().size() > 1) {	
									for (int i = 0; i < Term.Region.getPoints().size(); i++) {
										Point pt = Term.Region.getPoints().get(i);
										wallpath.lineTo((int)(inTargetImageBounds.left + pt.x * inDisplayedVsPhysicalImageScale), 
												(int)(inTargetImageBounds.top + pt.y * inDisplayedVsPhysicalImageScale));
									}
									inCanvas.drawPath(wallpath, inRegionFillPaint);
								}
			}
		}
		
	}
	
};
