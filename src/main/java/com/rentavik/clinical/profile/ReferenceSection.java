/*
 * Section with a heading and description holding a list of Reference entries.
 */
package com.rentavik.clinical.profile;

import java.util.ArrayList;

public final class ReferenceSection
{

   public ArrayList<Reference> references;

   public String heading;

   public String description;

   public ReferenceSection()
   {
   }
}
