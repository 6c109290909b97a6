package eu.bratavex.espas.spatial.impl;

import eu.bratavex.espas.spatial.TimePeriodConstraint;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Period;

/**
 * Splits the period of a spatial query into consecutive time slots, at which the locations of
 * non-periodic static instruments and satellites are evaluated.
 */
public class TimePeriodCalculator {

	/**
	 * The most slots a query period is split into; the step grows with the period (1 minute for a
	 * period up to one day, 30 minutes for 30 days).
	 */
	private static final long MAX_SLOTS = 1440;

	public TimePeriodCalculator() {
	}

	/**
	 * The slot length for the period of the given constraint: whole minutes, at least one.
	 */
	public Period estimatePeriod(TimePeriodConstraint tc) {
		long minutes = 1;
		if (tc.getFromDate() != null && tc.getToDate() != null) {
			long periodMinutes = TimeUnit.MILLISECONDS.toMinutes(tc.getToDate().getTime() - tc.getFromDate().getTime());
			minutes = Math.max(1, (periodMinutes + MAX_SLOTS - 1) / MAX_SLOTS);
		}
		return Period.minutes((int) minutes);
	}

	/**
	 * Returns the slots of [from, to], each as {slot start, evaluation instant, slot end}. The
	 * last slot ends at to. The evaluation instant is the middle of the slot in whole seconds, so
	 * it reads back equal from a file written with second precision.
	 */
	public List<Date[]> findPeriodicTimestamps(Date from, Date to, Period p) {
		List<Date[]> slots = new LinkedList<Date[]>();
		if (from == null || to == null) {
			return slots;
		}
		DateTime slotStart = new DateTime(from.getTime(), DateTimeZone.UTC);
		DateTime end = new DateTime(to.getTime(), DateTimeZone.UTC);
		do {
			DateTime slotEnd = slotStart.plus(p);
			if (!slotEnd.isAfter(slotStart) || slotEnd.isAfter(end)) {
				slotEnd = end;
			}
			long middle = slotStart.getMillis() + (slotEnd.getMillis() - slotStart.getMillis()) / 2;
			slots.add(new Date[] {slotStart.toDate(), new Date(middle - middle % 1000), slotEnd.toDate()});
			slotStart = slotEnd;
		} while (slotStart.isBefore(end));
		return slots;
	}
}
