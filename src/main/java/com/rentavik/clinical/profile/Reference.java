/*
 * Named, titled link entry with public fields and an empty constructor.
 */
package com.rentavik.clinical.profile;

public final class Reference
{

   public String name;

   public String title;

   public String url;

   public Reference()
   {
   }
}
