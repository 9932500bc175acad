/*
 * Maps dog duties to the matching specialty and reads a dog's specialty level for a duty,
 * comparing specialties and duties by their names.
 */
package com.df.dogsledsaga.enums.dogfields.traits;

import com.df.dogsledsaga.c.dogs.DogData;
import com.df.dogsledsaga.enums.dogfields.race.DogDuty;

import java.util.Locale;

public enum Specialty {
	NONE, WHEEL, MIDDLE, LEAD;

	public static int getSpecialtyLevel(DogData dogData, DogDuty duty) {
		// The level counts only when the names match exactly; a WHEEL dog given the LEAD duty gets
		// 0.
		return dogData.specialty.toString().equals(duty.toString()) ? dogData.specialtyLvl : 0;
	}

	public String getName() { return this.toString().toLowerCase(Locale.US); }

	public static Specialty getByDogDuty(DogDuty dogDuty) {
		Specialty specialty;
		switch (dogDuty) {
			case WHEEL: specialty = Specialty.WHEEL; break;
			case MIDDLE: specialty = Specialty.MIDDLE; break;
			case LEAD: specialty = Specialty.LEAD; break;
			// Any duty without a specialty of the same name maps to NONE.
			default: specialty = Specialty.NONE; break;
		}
		return specialty;
	}

	public boolean matchesLinePos(DogDuty pos) { return this.toString().equals(pos.toString()); }
}
