/*
 * Orders Date values chronologically for sorting; both arguments are cast to Date, so other types
 * throw ClassCastException and a null first argument throws NullPointerException.
 */
package com.ralmeria.client.email;

import java.util.Comparator;
import java.util.Date;

final class DateComparator implements Comparator {
  DateComparator(final MailWindow mailWindow) {
    this.mailWindow = mailWindow;
  }

  final MailWindow mailWindow;

  public final int compareDates(final Date theDate1, final Date theDate2) {
    return theDate1.compareTo(theDate2);
  }

  public final int compare(final Object theObj1, final Object theObj2) {
    return compareDates((Date) theObj1, (Date) theObj2);
  }
}
