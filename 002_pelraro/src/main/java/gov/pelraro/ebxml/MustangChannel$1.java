package gov.pelraro.ebxml;

 /**
  * Declares no members.
  */
 class MustangChannel$1 {}
