<?xml version="1.0" encoding="UTF-8"?>
<!-- Help set of the installer's Help buttons (ftInstallDialog, ftJDialog, InstallCopyPasteDlg). -->
<helpset version="2.0">
	<title>Installer Help</title>
	<maps>
		<homeID>2</homeID>
		<mapref location="fw.jhm"/>
	</maps>
</helpset>
