/*
 * Declares runtime field annotations that tag layout data fields, plus two checks that use libGDX
 * reflection to test a value against a field's IntRange or FloatRange. A field without the
 * matching annotation accepts any value, so both checks return true for it.
 */
package com.df.dogsledsaga.screenlayout.datacomponents.annotations;

import com.badlogic.gdx.utils.reflect.Field;
import com.df.dfgdxshared.utils.Range;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@SuppressWarnings("WeakerAccess")
public class LayoutDataAnnotations {

	/**
	 * Returns true if the field has no IntRange. Otherwise the value must pass Range.check against
	 * min and max and must not appear in exclusions. An excluded value returns false even when it
	 * is inside the range: with min 0, max 10 and exclusions {5}, the value 5 returns false.
	 */
	public static boolean isValidForIntRangeAnnotation(Field field, int val){
		boolean valid = true;
		if(field.isAnnotationPresent(LayoutDataAnnotations.IntRange.class)) {
			// getDeclaredAnnotation returns libGDX's Annotation wrapper, and getAnnotation unwraps
			// it into the real IntRange instance whose members can be read.
			LayoutDataAnnotations.IntRange annotation = field.getDeclaredAnnotation(LayoutDataAnnotations.IntRange.class).getAnnotation(LayoutDataAnnotations.IntRange.class);
			valid = Range.check(val, annotation.min(), annotation.max());
			for(int exclusion : annotation.exclusions()) if(val == exclusion) return false;
		}
		return valid;
	}

	/**
	 * Works like the int check, but FloatRange has no exclusions, so only the min/max test
	 * applies.
	 */
	public static boolean isValidForFloatRangeAnnotation(Field field, float val){
		boolean valid = true;
		if(field.isAnnotationPresent(LayoutDataAnnotations.FloatRange.class)) {
			LayoutDataAnnotations.FloatRange annotation = field.getDeclaredAnnotation(LayoutDataAnnotations.FloatRange.class).getAnnotation(LayoutDataAnnotations.FloatRange.class);
			valid = Range.check(val, annotation.min(), annotation.max());
		}
		return valid;
	}

	/**
	 * The annotations need runtime retention so the reflection checks above can see them on
	 * fields.
	 */
	@Target(ElementType.FIELD)
	@Retention(RetentionPolicy.RUNTIME)
	public @interface NullOnEmpty { }
	@Target(ElementType.FIELD)
	@Retention(RetentionPolicy.RUNTIME)
	public @interface NoAutoPanel { }
	@Target(ElementType.FIELD)
	@Retention(RetentionPolicy.RUNTIME)
	public @interface PercentFloat { }
	@Target(ElementType.FIELD)
	@Retention(RetentionPolicy.RUNTIME)
	public @interface StringWithNewLines { }
	@Target(ElementType.FIELD)
	@Retention(RetentionPolicy.RUNTIME)
	public @interface ColorString { }
	@Target(ElementType.FIELD)
	@Retention(RetentionPolicy.RUNTIME)
	public @interface CanChangeExternally { }
	@Target(ElementType.FIELD)
	@Retention(RetentionPolicy.RUNTIME)
	public @interface ParentPositionTarget { }
	@Target(ElementType.FIELD)
	@Retention(RetentionPolicy.RUNTIME)
	public @interface IntRange {
		/**
		 * The defaults span the whole int range, so a bound that is left unset never restricts the
		 * value.
		 */
		public int min() default Integer.MIN_VALUE;
		public int max() default Integer.MAX_VALUE;
		public int[] exclusions() default {};
	}
	@Target(ElementType.FIELD)
	@Retention(RetentionPolicy.RUNTIME)
	public @interface FloatRange {
		/**
		 * Uses -Float.MAX_VALUE, the most negative finite float, because Float.MIN_VALUE is the
		 * smallest positive float.
		 */
		public float min() default -Float.MAX_VALUE;
		public float max() default Float.MAX_VALUE;
	}

}
