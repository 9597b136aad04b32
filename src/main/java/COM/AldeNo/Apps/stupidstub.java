package COM.AldeNo.Apps;

/**
Empty placeholder class.
*/
class stupidstub {

}
