package com.miravio.ifpomarket.util;

import com.google.android.gms.maps.model.Marker;

/**
 * A line between two map markers with a colour. The colour plays no part in equality or hashing.
 */
public class KeyLineClass {
	
	Marker frmMarker,toMarker;
	String lnColor;

	public KeyLineClass(Marker frmMarker, Marker toMarker,String lnColor) {
		super();
		this.frmMarker = frmMarker;
		this.toMarker = toMarker;
		this.lnColor=lnColor;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		KeyLineClass other = (KeyLineClass) obj;
		// When both markers are set, two lines are equal if they join the same pair of markers in
		// either direction.
		if (frmMarker == null) {
			if (other.frmMarker != null)
				return false;
		} else if (toMarker == null) {
			if (other.toMarker != null)
				return false;
		} else if (frmMarker.equals(other.frmMarker) && toMarker.equals(other.toMarker))
			return true;
		else if (frmMarker.equals(other.toMarker) && toMarker.equals(other.frmMarker))
			return true;
		return false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((frmMarker == null) ? 0 : frmMarker.hashCode());
		// summed so that swapped markers hash the same, as equals treats them equal
		result = result + ((toMarker == null) ? 0 : toMarker.hashCode());
		return result;
	}

	@Override
	public String toString() {
		// Prints marker hash codes, so both markers must be set here.
		return "Frm  "+frmMarker.hashCode()+"  TO  "+toMarker.hashCode() ;
	}
	/**
	 * @return the frmMarker
	 */
	public Marker getFrmMarker() {
		return frmMarker;
	}
	/**
	 * @param frmMarker the frmMarker to set
	 */
	public void setFrmMarker(Marker frmMarker) {
		this.frmMarker = frmMarker;
	}
	/**
	 * @return the toMarker
	 */
	public Marker getToMarker() {
		return toMarker;
	}
	/**
	 * @param toMarker the toMarker to set
	 */
	public void setToMarker(Marker toMarker) {
		this.toMarker = toMarker;
	}
	/**
	 * @return the lnColor
	 */
	public String getLnColor() {
		return lnColor;
	}
	/**
	 * @param lnColor the lnColor to set
	 */
	public void setLnColor(String lnColor) {
		this.lnColor = lnColor;
	}
	
}
