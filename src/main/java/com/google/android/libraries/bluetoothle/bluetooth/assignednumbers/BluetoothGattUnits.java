/*
 * Turns 16-bit GATT unit codes into short unit symbols for display. The one-argument form calls
 * the two-argument form with an empty default. The switch overwrites the caller's default only
 * when the code matches a case, so any other code returns the default unchanged, including null if
 * null was passed. BluetoothGattCharacteristicPresentedValue.asStringWithUnits uses the
 * one-argument form and appends the symbol only when it is non-empty.
 */
package com.google.android.libraries.bluetoothle.bluetooth.assignednumbers;

/**
 * Helper class to manage GATT units.
 */
public class BluetoothGattUnits {
  /**
   * Returns the String form of the given unit.
   *
   * <p>Will return the empty string for unknown units.
   *
   * @see #asString(int, String)
   */
  public static String asString(int unit) {
    // An empty default means an unknown code gives the same "" as the known unitless codes, so
    // callers can't tell the two apart.
    return asString(unit, "");
  }

  /**
   * Returns the String form of the given unit.
   *
   * <p>Will return {@code defaultValue} for unknown units.
   */
  public static String asString(int unit, String defaultValue) {
    // There is no default branch, so codes in the gaps between the blocks fall through to the
    // return unchanged. Examples are 0x2708 to 0x270F, 0x271F, 0x2736 to 0x273F and anything above
    // 0x27B6.
    switch (unit) {
      // SI Base units.
      case 0x2700:
        // 0x2700 is decimal 9984, the unit that fromBoolean, fromString and fromOpaque store. It
        // maps to "" here, so those values print with no unit suffix.
        defaultValue = "";
        break;
      case 0x2701:
        defaultValue = "m";
        break;
      case 0x2702:
        defaultValue = "kg";
        break;
      case 0x2703:
        defaultValue = "s";
        break;
      case 0x2704:
        defaultValue = "A";
        break;
      case 0x2705:
        defaultValue = "K";
        break;
      case 0x2706:
        defaultValue = "mol";
        break;
      case 0x2707:
        defaultValue = "cd";
        break;
      // SI Derived Units.
      case 0x2710:
        // Derived units run contiguously from 0x2710 to 0x271E. Compound units are written with ^
        // for powers and parentheses around denominators.
        defaultValue = "m^2";
        break;
      case 0x2711:
        defaultValue = "m^3";
        break;
      case 0x2712:
        defaultValue = "m/s";
        break;
      case 0x2713:
        defaultValue = "m/(s^2)";
        break;
      case 0x2714:
        defaultValue = "m^(-1)";
        break;
      case 0x2715:
        defaultValue = "kg/(m^3)";
        break;
      case 0x2716:
        defaultValue = "kg/(m^2)";
        break;
      case 0x2717:
        defaultValue = "(m^3)/kg";
        break;
      case 0x2718:
        defaultValue = "A/(m^2)";
        break;
      case 0x2719:
        defaultValue = "A/m";
        break;
      case 0x271A:
        defaultValue = "mol/(m^3)";
        break;
      case 0x271B:
        // Several codes share a symbol, for example 0x2715 and 0x271B, 0x2727 and 0x272F, and
        // 0x2729 and 0x27AC. A returned string therefore can't be mapped back to a single code.
        defaultValue = "kg/(m^3)";
        break;
      case 0x271C:
        defaultValue = "cd/(m^2)";
        break;
      case 0x271D:
        // 0x271D and 0x271E map to an empty string just as 0x2700 does, so asStringWithUnits adds
        // no suffix for them.
        defaultValue = "";
        break;
      case 0x271E:
        defaultValue = "";
        break;
      // SI Derived Units with Special Names.
      case 0x2720:
        // Special-name units cover 0x2720 to 0x2735. The codes then skip to 0x2740 and continue to
        // 0x2757.
        defaultValue = "rad";
        break;
      case 0x2721:
        defaultValue = "sr";
        break;
      case 0x2722:
        defaultValue = "Hz";
        break;
      case 0x2723:
        defaultValue = "N";
        break;
      case 0x2724:
        defaultValue = "Pa";
        break;
      case 0x2725:
        defaultValue = "J";
        break;
      case 0x2726:
        defaultValue = "W";
        break;
      case 0x2727:
        defaultValue = "C";
        break;
      case 0x2728:
        defaultValue = "V";
        break;
      case 0x2729:
        defaultValue = "F";
        break;
      case 0x272A:
        defaultValue = "ohm";
        break;
      case 0x272B:
        defaultValue = "S";
        break;
      case 0x272C:
        defaultValue = "Wb";
        break;
      case 0x272D:
        defaultValue = "T";
        break;
      case 0x272E:
        defaultValue = "H";
        break;
      case 0x272F:
        defaultValue = "C";
        break;
      case 0x2730:
        defaultValue = "lm";
        break;
      case 0x2731:
        defaultValue = "lx";
        break;
      case 0x2732:
        defaultValue = "Bq";
        break;
      case 0x2733:
        defaultValue = "Gy";
        break;
      case 0x2734:
        defaultValue = "Sv";
        break;
      case 0x2735:
        defaultValue = "kat";
        break;
      case 0x2740:
        // Products of units are written with a space, as in "Pa s" and "N m". Chained divisions
        // use repeated slashes, as in "J/kg/K".
        defaultValue = "Pa s";
        break;
      case 0x2741:
        defaultValue = "N m";
        break;
      case 0x2742:
        defaultValue = "N/m";
        break;
      case 0x2743:
        defaultValue = "rad/s";
        break;
      case 0x2744:
        defaultValue = "rad/(s^2)";
        break;
      case 0x2745:
        defaultValue = "W/(m^2)";
        break;
      case 0x2746:
        defaultValue = "J/K";
        break;
      case 0x2747:
        defaultValue = "J/kg/K";
        break;
      case 0x2748:
        defaultValue = "J/kg";
        break;
      case 0x2749:
        defaultValue = "W/m/K";
        break;
      case 0x274A:
        defaultValue = "J/(m^3)";
        break;
      case 0x274B:
        defaultValue = "V/m";
        break;
      case 0x274C:
        defaultValue = "C/(m^3)";
        break;
      case 0x274D:
        defaultValue = "C/(m^2)";
        break;
      case 0x274E:
        defaultValue = "C/(m^2)";
        break;
      case 0x274F:
        defaultValue = "F/m";
        break;
      case 0x2750:
        defaultValue = "H/m";
        break;
      case 0x2751:
        defaultValue = "J/mol";
        break;
      case 0x2752:
        defaultValue = "J/mol/K";
        break;
      case 0x2753:
        defaultValue = "C/kg";
        break;
      case 0x2754:
        defaultValue = "Gy/s";
        break;
      case 0x2755:
        defaultValue = "W/sr";
        break;
      case 0x2756:
        defaultValue = "W/(m^2)/sr";
        break;
      case 0x2757:
        defaultValue = "kat/(m^3)";
        break;
      // Non-SI Units.
      case 0x2760:
        // Non-SI units occupy 0x2760 to 0x2768.
        defaultValue = "min";
        break;
      case 0x2761:
        defaultValue = "hr";
        break;
      case 0x2762:
        defaultValue = "days";
        break;
      case 0x2763:
        defaultValue = "degrees";
        break;
      case 0x2764:
        defaultValue = "minutes";
        break;
      case 0x2765:
        defaultValue = "seconds";
        break;
      case 0x2766:
        defaultValue = "ha";
        break;
      case 0x2767:
        defaultValue = "L";
        break;
      case 0x2768:
        defaultValue = "t";
        break;
      // Other accepted units.
      case 0x2780:
        // Other accepted units occupy 0x2780 to 0x2787.
        defaultValue = "bar";
        break;
      case 0x2781:
        defaultValue = "Torr";
        break;
      case 0x2782:
        defaultValue = "angstrom";
        break;
      case 0x2783:
        defaultValue = "nmi";
        break;
      case 0x2784:
        defaultValue = "b";
        break;
      case 0x2785:
        defaultValue = "kn";
        break;
      case 0x2786:
        defaultValue = "Np";
        break;
      case 0x2787:
        defaultValue = "bel";
        break;
      // Imperial and miscellaneous units.
      case 0x27A0:
        // Imperial and miscellaneous units start at 0x27A0 and run to 0x27B6, the highest code
        // handled.
        defaultValue = "yards";
        break;
      case 0x27A1:
        defaultValue = "pc";
        break;
      case 0x27A2:
        defaultValue = "in";
        break;
      case 0x27A3:
        defaultValue = "ft";
        break;
      case 0x27A4:
        defaultValue = "mi";
        break;
      case 0x27A5:
        defaultValue = "lb/(in^2)";
        break;
      case 0x27A6:
        defaultValue = "km/hr";
        break;
      case 0x27A7:
        defaultValue = "mph";
        break;
      case 0x27A8:
        defaultValue = "rpm";
        break;
      case 0x27A9:
        defaultValue = "cal";
        break;
      case 0x27AA:
        defaultValue = "kcal";
        break;
      case 0x27AB:
        defaultValue = "kWh";
        break;
      case 0x27AC:
        defaultValue = "F";
        break;
      case 0x27AD:
        // For example, a presented value "42" with unit 0x27AD becomes "42 %" in
        // asStringWithUnits, because that method joins the value and the symbol with a single
        // space.
        defaultValue = "%";
        break;
      case 0x27AE:
        defaultValue = "permille";
        break;
      case 0x27AF:
        defaultValue = "bpm";
        break;
      case 0x27B0:
        defaultValue = "Ah";
        break;
      case 0x27B1:
        defaultValue = "mg/dL";
        break;
      case 0x27B2:
        defaultValue = "mmol/L";
        break;
      case 0x27B3:
        defaultValue = "y";
        break;
      case 0x27B4:
        defaultValue = "mon";
        break;
      case 0x27B5:
        defaultValue = "m^(-3)";
        break;
      case 0x27B6:
        defaultValue = "W/(m^2)";
        break;
    }
    // This returns either the symbol set by a matched case or the caller's default untouched.
    return defaultValue;
  }
}
